/*
 * Signals a rejected backgroundColor mark value. The base constructor is package-private, so only
 * classes in this package can extend it, and InvalidColor keeps the rejected string for callers.
 */
package com.atlassian.adf.model.ex.mark;

public abstract class BackgroundColorException extends MarkException {
    private static final long serialVersionUID = 1L;

    BackgroundColorException(final String message) {
        super(message);
    }

    public static class InvalidColor extends BackgroundColorException {
        private static final long serialVersionUID = 1L;
        private final String color;

        public InvalidColor(final String color) {
            super("Invalid background color: " + color);
            this.color = color;
        }

        public String color() {
            return color;
        }
    }
}
