/*
 * Exceptions for table cell attributes: colspan, rowspan and the colwidth array. Only
 * ColspanNotPositive and RowspanNegative store their value. The colwidth exceptions carry their
 * details in the message alone, so callers must read the text to learn them.
 */
package com.atlassian.adf.model.ex.node;

import javax.annotation.Nullable;

public abstract class TableCellException extends NodeException {
    private static final long serialVersionUID = 1L;

    TableCellException(final String message) {
        super(message);
    }

    public static class ColspanNotPositive extends TableCellException {
        private static final long serialVersionUID = 1L;
        private final int colspan;

        public ColspanNotPositive(final int colspan) {
            super("The colspan must be positive: " + colspan);
            this.colspan = colspan;
        }

        public int colspan() {
            return colspan;
        }
    }

    public static class RowspanNegative extends TableCellException {
        private static final long serialVersionUID = 1L;
        private final int rowspan;

        public RowspanNegative(final int rowspan) {
            super("The rowspan must be positive: " + rowspan);
            this.rowspan = rowspan;
        }

        public int rowspan() {
            return rowspan;
        }
    }

    public static class ColwidthDoesNotMatchColspan extends TableCellException {
        private static final long serialVersionUID = 1L;

        /**
         * colspan may be null, and string concatenation then prints "null". colwidth must not be
         * null, because its length is read. A colwidth of length 3 with colspan 2 gives "The
         * colwidth length 3 does not match the colspan 2".
         */
        public ColwidthDoesNotMatchColspan(final @Nullable Integer colspan, final int[] colwidth) {
            super("The colwidth length " + colwidth.length + " does not match the colspan " + colspan);
        }
    }

    public static class ColwidthCannotBeNegative extends TableCellException {
        private static final long serialVersionUID = 1L;

        /**
         * The index locates the entry, so index 1 with value -5 gives "colwidth[1] cannot be
         * negative: -5".
         */
        public ColwidthCannotBeNegative(final int index, final int value) {
            super("colwidth[" + index + "] cannot be negative: " + value);
        }
    }

    public static class ColwidthMustHaveAtLeastOnePositiveValue extends TableCellException {
        private static final long serialVersionUID = 1L;

        public ColwidthMustHaveAtLeastOnePositiveValue() {
            super("The colwidth must have at least one positive value");
        }
    }
}
