/*
 * Exceptions for card node checks. Setting both url and data fails, and so does setting neither,
 * so these are two separate exceptions; a third covers a width outside the percentage range. The
 * base constructor is package-private.
 */
package com.atlassian.adf.model.ex.node;

public abstract class CardException extends NodeException {
    private static final long serialVersionUID = 1L;

    CardException(final String message) {
        super(message);
    }

    public static class UrlAndDataCannotBothBeSet extends CardException {
        private static final long serialVersionUID = 1L;

        public UrlAndDataCannotBothBeSet() {
            super("A card cannot have both 'url' and 'data' set");
        }
    }

    public static class UrlOrDataMustBeSet extends CardException {
        private static final long serialVersionUID = 1L;

        public UrlOrDataMustBeSet() {
            super("A card must have either 'url' or 'data' set");
        }
    }

    public static class InvalidWidth extends CardException {
        private static final long serialVersionUID = 1L;
        private final Number width;

        /**
         * Width is a Number, so integer and fractional percentages both fit. The message appends
         * its string form, for example 150.5 or 120.
         */
        public InvalidWidth(final Number width) {
            super("The width must be a percentage from 0 to 100: " + width);
            this.width = width;
        }

        public Number width() {
            return width;
        }
    }
}
