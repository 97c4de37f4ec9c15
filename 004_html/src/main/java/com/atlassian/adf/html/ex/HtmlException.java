package com.atlassian.adf.html.ex;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.node.Node;

import javax.annotation.Nullable;

/**
 * A common superclass for all exceptions that can arise during HTML conversion
 *
 * @see HtmlParseException
 * @see HtmlStructureException
 */
public abstract class HtmlException extends AdfException {
    /**
     * Fixed serial version for this abstract base; each subclass declares its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Protected so that only the nested subclasses (or others extending this class) can be thrown.
     */
    protected HtmlException(final String message) {
        super(message);
    }

    /**
     * The cause may be null; the message is still required.
     */
    protected HtmlException(final String message, final @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * An exception thrown when a problem occurs parsing the HTML content.
     * <p>
     * Implementations may set an appropriate cause.
     */
    public static class HtmlParseException extends HtmlException {
        private static final long serialVersionUID = 1L;

        /**
         * Uses a fixed message and no cause, for failures that have no underlying exception.
         */
        public HtmlParseException() {
            super("Unable to parse HTML content");
        }

        public HtmlParseException(final Throwable cause) {
            super("Unable to parse HTML content", cause);
        }
    }

    /**
     * An exception thrown when the HTML contains a structural anomaly that the
     * parser cannot correct.
     */
    public static class HtmlStructureException extends HtmlException {
        private static final long serialVersionUID = 1L;
        private final String parentType;
        private final Class<?> targetClass;
        private final String childType;

        /**
         * The child must not be null: its element type is read both for the message and for the
         * stored field.
         */
        public HtmlStructureException(final String parentType, final Class<?> targetClass, final Node child) {
            super("Content item in node '" + parentType + "' must be instance of '"
                + targetClass.getSimpleName() + "' but found node with type '" + child.elementType() + "'");
            this.parentType = parentType;
            this.targetClass = targetClass;
            // Only the child's type string is kept, so the exception holds no reference to the
            // node itself.
            this.childType = child.elementType();
        }

        /**
         * The type of the node that contains anachronistic content
         */
        public String parentType() {
            return parentType;
        }

        /**
         * The required class of nodes which may not be contained within the {@link #parentType()}
         */
        public Class<?> targetClass() {
            return targetClass;
        }

        /**
         * The type of the node which was found to be anachronistic
         */
        public String childType() {
            return childType;
        }
    }
}
