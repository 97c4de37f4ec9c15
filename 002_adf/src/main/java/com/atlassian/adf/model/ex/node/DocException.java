/*
 * Exceptions for the document root: a top-level node of another type, and an unsupported version
 * number. Each keeps the offending value as well as the message.
 */
package com.atlassian.adf.model.ex.node;

public abstract class DocException extends NodeException {
    private static final long serialVersionUID = 1L;

    DocException(final String message) {
        super(message);
    }

    public static class InvalidTopLevel extends DocException {
        private static final long serialVersionUID = 1L;
        private final String type;

        public InvalidTopLevel(final String type) {
            // The type is quoted in the message, so type "paragraph" yields "The top-level node
            // must be 'doc', not 'paragraph'".
            super("The top-level node must be 'doc', not '" + type + '\'');
            this.type = type;
        }

        public String type() {
            return type;
        }
    }

    public static class UnsupportedVersion extends DocException {
        private static final long serialVersionUID = 1L;
        private final int version;

        public UnsupportedVersion(final int version) {
            super("Unsupported document version: " + version);
            this.version = version;
        }

        public int version() {
            return version;
        }
    }
}
