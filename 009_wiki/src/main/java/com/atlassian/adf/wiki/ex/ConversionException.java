package com.atlassian.adf.wiki.ex;

import com.atlassian.adf.model.ex.AdfException;

import javax.annotation.Nullable;

/**
 * Base class for the errors raised during a conversion.
 */
public abstract class ConversionException extends AdfException {

	/**
	 * Represents errors that are caused by exceeding a configured
	 * resource limit (such as content size or node count).
	 */
	public abstract static class LimitExceededException extends ConversionException {

		private static final long serialVersionUID = 1L;

		LimitExceededException(final String message) {
			super(message);
		}

		LimitExceededException(final String message, @Nullable final Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Thrown when a wiki content size exceeds the configured limit.
	 */
	public static class WikiSizeLimitExceeded extends LimitExceededException {

		private static final long serialVersionUID = 1L;
		private final int wikiSizeLimit;
		private final int actualSize;

		/**
		 * The actual size is recorded as 0, so actualSize() returns 0 whenever this constructor is
		 * used.
		 */
		public WikiSizeLimitExceeded(final int wikiSizeLimit) {
			this(wikiSizeLimit, 0);
		}

		public WikiSizeLimitExceeded(final int wikiSizeLimit, final int actualSize) {
			// The message names only the limit; the measured size is available only through
			// actualSize().
			super("Wiki content exceeds the configured limit of " + wikiSizeLimit + " bytes");
			this.wikiSizeLimit = wikiSizeLimit;
			this.actualSize = actualSize;
		}

		public int wikiSizeLimit() {
			return wikiSizeLimit;
		}

		public int actualSize() {
			return actualSize;
		}
	}

	/**
	 * Thrown when the generated ADF JSON representation exceeds the configured limit.
	 */
	public static class AdfJsonSizeLimitExceeded extends LimitExceededException {

		private static final long serialVersionUID = 1L;
		private final int adfJsonSizeLimit;
		private final int actualSize;

		/**
		 * As with the wiki limit, the actual size is recorded as 0 here.
		 */
		public AdfJsonSizeLimitExceeded(final int adfJsonSizeLimit) {
			this(adfJsonSizeLimit, 0);
		}

		public AdfJsonSizeLimitExceeded(final int adfJsonSizeLimit, final int actualSize) {
			super("ADF JSON content exceeds the configured limit of " + adfJsonSizeLimit + " bytes");
			this.adfJsonSizeLimit = adfJsonSizeLimit;
			this.actualSize = actualSize;
		}

		public int adfJsonSizeLimit() {
			return adfJsonSizeLimit;
		}

		public int actualSize() {
			return actualSize;
		}
	}

	/**
	 * Thrown when the ADF node count exceeds the configured limit.
	 */
	public static class AdfNodeCountLimitExceeded extends LimitExceededException {

		private static final long serialVersionUID = 1L;
		private final int adfNodeCountLimit;
		private final int actualCount;

		/**
		 * The actual count is recorded as 0 here, as with the size limits.
		 */
		public AdfNodeCountLimitExceeded(final int adfNodeCountLimit) {
			this(adfNodeCountLimit, 0);
		}

		public AdfNodeCountLimitExceeded(final int adfNodeCountLimit, final int actualCount) {
			super("ADF node count exceeds the configured limit of " + adfNodeCountLimit + " nodes");
			this.adfNodeCountLimit = adfNodeCountLimit;
			this.actualCount = actualCount;
		}

		public int adfNodeCountLimit() {
			return adfNodeCountLimit;
		}

		public int actualCount() {
			return actualCount;
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private constructors mean only classes in this package can extend
	 * ConversionException or LimitExceededException directly.
	 */
	ConversionException(final String message) {
		super(message);
	}

	ConversionException(final String message, @Nullable final Throwable cause) {
		super(message, cause);
	}
}
