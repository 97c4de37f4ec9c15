/*
 * Base for all model nodes. It forces subclasses to implement equals, hashCode and toString,
 * reports every node as supported, and offers two helpers: tolerant numeric equality with a
 * matching hash, and ToStringHelper for the type[field=value, ...] text form.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.util.FieldMap;

import java.util.List;

import javax.annotation.Nullable;

abstract class AbstractNode implements Node {
    /**
     * Tolerance of 1e-7 for numeric equality; ONE_OVER_EPSILON is its reciprocal and scales values
     * for hashing.
     */
    private static final double EPSILON = 0.0000001;
    private static final double ONE_OVER_EPSILON = 10_000_000;

    protected FieldMap mapWithType() {
        return FieldMap.map("type", elementType());
    }

    @Override
    public final boolean isSupported() {
        return true; // all node types used in this model are supported
    }

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(@Nullable Object o);

    @Override
    public abstract String toString();

    protected static boolean doubleEq(double a, double b) {
        // The bit check makes NaN equal to NaN; the tolerance makes 0.0 equal to -0.0 and 0.1+0.2
        // equal to 0.3, since their difference is about 5.5e-17.
        return Double.doubleToLongBits(a) == Double.doubleToLongBits(b) || Math.abs(a - b) <= EPSILON;
    }

    protected static boolean numberEq(@Nullable Number a, @Nullable Number b) {
        // Null equals only null; otherwise the two values are compared as doubles.
        return a != null ? (b != null && doubleEq(a.doubleValue(), b.doubleValue())) : b == null;
    }

    protected static int doubleHash(double value) {
        // Scales by 1e7 and truncates to a long, so 1.5 becomes 15,000,000 before Long.hashCode.
        return Long.hashCode((long) (value * ONE_OVER_EPSILON));
    }

    protected static int numberHash(@Nullable Number value) {
        // Null hashes to 0.
        return value != null ? doubleHash(value.doubleValue()) : 0;
    }

    /**
     * Builds the toString form of a node: its type followed by the fields that are set, for
     * example {@code mention[text="@alice", id=123]}. Null fields are left out.
     */
    protected static class ToStringHelper {
        private final StringBuilder sb;
        /**
         * True until the first field is written, so no separator comes before it.
         */
        private boolean first = true;

        protected ToStringHelper(final String elementType) {
            sb = new StringBuilder(elementType).append('[');
        }

        public void appendField(final String name, @Nullable final Object value) {
            if (value != null) {
                separator().append(name).append('=').append(value);
            }
        }

        public void appendTextField(@Nullable final String text) {
            if (text != null) {
                separator().append("text=\"").append(text).append('"');
            }
        }

        public void appendContentField(final List<?> content) {
            if (!content.isEmpty()) {
                separator().append("content=").append(content);
            }
        }

        private StringBuilder separator() {
            // Adds ", " before every field except the first.
            if (!first) {
                sb.append(", ");
            }
            first = false;
            return sb;
        }

        @Override
        public String toString() {
            // The closing bracket goes into a new string and the builder is left unchanged, so
            // repeated toString calls give the same result.
            return sb + "]";
        }
    }
}
