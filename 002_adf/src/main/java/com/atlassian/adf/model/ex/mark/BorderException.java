/*
 * Exceptions for rejected border mark attributes. The package-private base constructor limits
 * subclasses to this package, and each subclass keeps the rejected value beside its message, so
 * callers can read it without parsing text.
 */
package com.atlassian.adf.model.ex.mark;

public abstract class BorderException extends MarkException {
    private static final long serialVersionUID = 1L;

    BorderException(final String message) {
        super(message);
    }

    public static class InvalidSize extends BorderException {
        private static final long serialVersionUID = 1L;
        private final int size;

        public InvalidSize(final int size) {
            // The int appears as given, so a size of -1 yields "Invalid border size: -1".
            super("Invalid border size: " + size);
            this.size = size;
        }

        public int size() {
            return size;
        }
    }

    public static class InvalidColor extends BorderException {
        private static final long serialVersionUID = 1L;
        private final String color;

        public InvalidColor(final String color) {
            super("Invalid border color: " + color);
            this.color = color;
        }

        public String color() {
            return color;
        }
    }
}
