/*
 * Exceptions for an invalid dataConsumer mark: one for an empty source list and one for a source
 * listed twice. Both extend a base that only this package can subclass.
 */
package com.atlassian.adf.model.ex.mark;

public abstract class DataConsumerException extends MarkException {
    private static final long serialVersionUID = 1L;

    DataConsumerException(final String message) {
        super(message);
    }

    public static class NoSources extends DataConsumerException {
        private static final long serialVersionUID = 1L;

        public NoSources() {
            super("A dataConsumer mark requires at least one source");
        }
    }

    public static class DuplicateSource extends DataConsumerException {
        private static final long serialVersionUID = 1L;
        private final String source;

        /**
         * Keeps the repeated source so a caller can report which entry collided.
         */
        public DuplicateSource(final String source) {
            super("Duplicate dataConsumer source: " + source);
            this.source = source;
        }

        public String source() {
            return source;
        }
    }
}
