package com.atlassian.adf.model.ex;

import com.atlassian.adf.util.Cast;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * Represents an issue encountered while deserialising or validating an ADF document. The class hierarchy shown here
 * does not include all possibilities.
 */
public abstract class AdfException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public static final String NODE_PREFIX = ".";
    public static final String MARK_PREFIX = ".";
    public static final String MARKS_PREFIX = ":marks";

    /**
     * Each enclosing frame() adds its frame to the front, so the deque reads outermost first. For
     * example, ".a" added inside ".b" yields the path ".b.a".
     */
    private final Deque<String> adfBacktrace = new LinkedList<>();

    protected AdfException(final String message)
    {
        super(message);
    }

    protected AdfException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Internal convenience method for adding contextual information from the method that caught this exception.
     * Any other runtime exception is wrapped in an {@link UnexpectedRuntimeException}.
     */
    public static <T> T frame(final String frame, final Supplier<T> supplier)
    {
        try
        {
            // Errors and checked exceptions are not caught here and propagate without a frame.
            return supplier.get();
        }
        catch (final AdfException e)
        {
            // The same instance is rethrown with one more frame, so nested calls build up a single
            // path.
            throw e.backtrace(frame);
        }
        catch (final RuntimeException e)
        {
            // Any other runtime exception is wrapped once. Outer frame() calls then see an
            // AdfException and only add frames.
            throw new UnexpectedRuntimeException(e).backtrace(frame);
        }
    }

    public final AdfException backtrace(final String frame)
    {
        // Access is synchronized because the same exception instance may be passed between
        // threads.
        synchronized (adfBacktrace)
        {
            adfBacktrace.addFirst(Objects.requireNonNull(frame, "frame"));
        }
        // Returns this so callers can write "throw e.backtrace(...)".
        return this;
    }

    /**
     * Returns a path string identifying the part of an ADF document where the problem occurred, as computed via calls
     * to `{@link #frame}`, or `null` if none is available. The format of the path should not be relied upon to have
     * a specific structure or appearance.
     */
    public @Nullable String getPath()
    {
        synchronized (adfBacktrace)
        {
            // Frames are joined with no separator, so any separator such as NODE_PREFIX must be
            // part of the frame string itself. With no frames, null is returned rather than "".
            return adfBacktrace.isEmpty() ? null : String.join("", adfBacktrace);
        }
    }

    @Override
    public String toString()
    {
        final String path = getPath();
        // The path suffix is added only when at least one frame was recorded.
        return path == null ? super.toString() : super.toString() + "  (path: " + path + ')';
    }

    /**
     * Wraps an unexpected {@link RuntimeException} that was caught while processing an ADF document.
     *
     * @see #getCause()
     */
    public static class UnexpectedRuntimeException extends AdfException
    {
        private static final long serialVersionUID = 1L;

        /**
         * @throws NullPointerException if `cause` is `null`
         */
        public UnexpectedRuntimeException(final RuntimeException cause)
        {
            // The message is built before the null check runs. A null cause still ends in
            // NullPointerException from requireNonNull.
            super("Caught unexpected runtime exception: " + cause, Objects.requireNonNull(cause, "cause"));
        }

        /**
         * Returns the cause of this unexpected runtime exception, which is a `RuntimeException`.
         */
        @Override
        public RuntimeException getCause()
        {
            // The only constructor accepts a RuntimeException, and a cause cannot be replaced once
            // set, so this cast always holds.
            return Cast.unsafeCast(super.getCause());
        }
    }

    /**
     * Represents an exception that occurred while trying to interpret an object for which the `type` is missing,
     * not a string, or an empty string.
     */
    public static class MissingType extends AdfException
    {
        private static final long serialVersionUID = 1L;

        public MissingType()
        {
            super("A 'type' field with a non-empty string value is mandatory for all objects within an ADF document");
        }
    }

    /**
     * Represents a problem related to a particular value or attribute, indicated by its name, within a source ADF
     * JSON map. This is the superclass for all such types of problem.
     */
    public abstract static class PropertyException extends AdfException
    {
        private static final long serialVersionUID = 1L;

        private final String propertyName;

        PropertyException(final String propertyName, final String message)
        {
            super(message);
            // The message is passed to super first; a null property name is then rejected.
            this.propertyName = Objects.requireNonNull(propertyName, "propertyName");
        }

        PropertyException(final String propertyName, final String message, final Throwable cause)
        {
            super(message, cause);
            this.propertyName = Objects.requireNonNull(propertyName, "propertyName");
        }

        public String propertyName()
        {
            return propertyName;
        }
    }

    /**
     * Represents a value that was not provided where it was expected to be present according to the schema for the
     * JSON representation of ADF.
     */
    public static class MissingProperty extends PropertyException
    {
        private static final long serialVersionUID = 1L;

        public MissingProperty(final String propertyName)
        {
            super(propertyName, "Required field or attribute is missing or in the wrong place: '" + propertyName + '\'');
        }
    }

    /**
     * Represents a value that was provided but was empty although an empty value or attribute is not allowed according
     * to the schema for the JSON representation of ADF.
     */
    public static class EmptyProperty extends PropertyException
    {
        private static final long serialVersionUID = 1L;

        public EmptyProperty(final String propertyName)
        {
            super(propertyName, "Field or attribute cannot be empty: '" + propertyName + '\'');
        }
    }

    /**
     * Represents an attempt to add a duplicate value or attribute for an object which did not allow duplication
     * according to the schema for the JSON representation of ADF.
     */
    public static class DuplicateProperty extends PropertyException
    {
        private static final long serialVersionUID = 1L;

        public DuplicateProperty(final String propertyName)
        {
            super(propertyName, "Duplicate field or attribute: '" + propertyName + '\'');
        }
    }

    /**
     * Represents a value that was provided, but its type did not match what it was expected to have according to the
     * schema for the JSON representation of ADF.
     */
    public static class ValueTypeMismatch extends PropertyException
    {
        private static final long serialVersionUID = 1L;

        private final String expectedType;
        private final String actualType;

        public ValueTypeMismatch(final String propertyName, final String expectedType, final String actualType)
        {
            super(propertyName, "Field or attribute '" + propertyName + "' was expected to have type '" +
                                expectedType + "', but the actual value was of type '" + actualType + '\'');
            this.expectedType = Objects.requireNonNull(expectedType, "expectedType");
            this.actualType = Objects.requireNonNull(actualType, "actualType");
        }

        public String expectedType()
        {
            return expectedType;
        }

        public String actualType()
        {
            return actualType;
        }
    }

    /**
     * Represents a value (or lack of one) for an enum within some object for which the JSON value wasn't one of the
     * supported ones according to the schema for the JSON representation of ADF.
     */
    public static class UnsupportedEnumValue extends AdfException
    {
        private static final long serialVersionUID = 1L;

        private final String enumName;
        private final @Nullable String enumValue;

        public UnsupportedEnumValue(final String enumName, final @Nullable String enumValue)
        {
            // A null enum value appears as a bare null, while any other value is quoted. For
            // example, value "x" produces "...: 'x'".
            super("Invalid value supplied for enum '" + enumName + "': " +
                  Optional.ofNullable(enumValue).map(x -> '\'' + x + '\'').orElse("null"));
            this.enumName = enumName;
            this.enumValue = enumValue;
        }

        public String enumName()
        {
            return enumName;
        }

        public @Nullable String enumValue()
        {
            return enumValue;
        }
    }

    /**
     * Indicates that a {@link PropertyException#propertyName() property} was expected to contain a value that could be
     * treated as a valid URL, but this was not the case.
     */
    public static class InvalidURL extends PropertyException
    {
        private static final long serialVersionUID = 1L;

        private final String url;

        public InvalidURL(final String propertyName, final String url, final MalformedURLException cause)
        {
            super(propertyName, "Field or attribute '" + propertyName + "' must contain a valid URL", cause);
            // The rejected URL text is kept alongside the MalformedURLException cause.
            this.url = Objects.requireNonNull(url, "url");
        }

        public String url()
        {
            return url;
        }
    }

    public static class InvalidURI extends PropertyException
    {
        private static final long serialVersionUID = 1L;

        private final String uri;

        public InvalidURI(final String propertyName, final String uri, final URISyntaxException cause)
        {
            super(propertyName, "Field or attribute '" + propertyName + "' must contain a valid URI", cause);
            this.uri = Objects.requireNonNull(uri, "uri");
        }

        public String uri()
        {
            return uri;
        }
    }
}
