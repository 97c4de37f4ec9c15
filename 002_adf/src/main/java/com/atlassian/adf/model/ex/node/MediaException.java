/*
 * Exceptions for media nodes: too many content items, and a width that fails either as a pixel
 * count or as a percentage. Each keeps the rejected number beside its message, and the
 * package-private base constructor keeps subclasses in this package.
 */
package com.atlassian.adf.model.ex.node;

public abstract class MediaException extends NodeException {
    private static final long serialVersionUID = 1L;

    MediaException(final String message) {
        super(message);
    }

    public static class TooManyContentItems extends MediaException {
        private static final long serialVersionUID = 1L;
        private final int count;

        public TooManyContentItems(final int count) {
            super("Too many content items: " + count);
            this.count = count;
        }

        public int count() {
            return count;
        }
    }

    /**
     * Pixel widths are whole numbers, so the width is an int here, unlike the Number kept by
     * WidthMustBeValidPercentage.
     */
    public static class WidthMustBeValidPixelCount extends MediaException {
        private static final long serialVersionUID = 1L;
        private final int width;

        public WidthMustBeValidPixelCount(final int width) {
            super("The width must be a valid pixel count: " + width);
            this.width = width;
        }

        public int width() {
            return width;
        }
    }

    /**
     * Number lets a fractional percentage such as 33.3 be reported unchanged.
     */
    public static class WidthMustBeValidPercentage extends MediaException {
        private static final long serialVersionUID = 1L;
        private final Number width;

        public WidthMustBeValidPercentage(final Number width) {
            super("The width must be a percentage from 0 to 100: " + width);
            this.width = width;
        }

        public Number width() {
            return width;
        }
    }
}
