/*
 * Exceptions for a node's content. ContentRequired covers an empty content list and FieldRequired
 * covers a missing 'content' field. Neither holds state beyond its fixed message, and only this
 * package can subclass the base.
 */
package com.atlassian.adf.model.ex.node;

public abstract class ContentException extends NodeException {
    private static final long serialVersionUID = 1L;

    ContentException(final String message) {
        super(message);
    }

    public static class ContentRequired extends ContentException {
        private static final long serialVersionUID = 1L;

        public ContentRequired() {
            super("This node requires at least one content item");
        }
    }

    public static class FieldRequired extends ContentException {
        private static final long serialVersionUID = 1L;

        public FieldRequired() {
            super("This node requires a 'content' field");
        }
    }
}
