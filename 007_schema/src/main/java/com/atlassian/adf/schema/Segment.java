/*
 * Models one step of a document path: either a non-empty object property name or a non-negative
 * array index. The fold method is the single dispatch point, because each subclass calls exactly
 * one of its two functions; accept, pathOf and the defaults of token and index let callers branch
 * without casts. Segments render as "/name" or "[n]" and sort by index, then by token.
 */
package com.atlassian.adf.schema;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Comparator;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import javax.annotation.Nullable;

/**
 * A segment of a {@link Path}.
 */
public abstract class Segment implements Comparable<Segment> {

    /**
     * Tokens report index -1, so every token sorts before every index. Two tokens then compare by
     * string, e.g. "attrs" before "content", and two indices compare by number.
     */
    private final Comparator<Segment> COMPARATOR =
            Comparator.comparing(Segment::index)
                    .thenComparing(Segment::token, Comparator.nullsFirst(Comparator.naturalOrder()));

    Segment() {
    }

    public abstract <T> T fold(Function<? super String, ? extends T> ifToken,
            Function<? super Integer, ? extends T> ifIndex);

    /**
     * Adapts the two consumers to fold by returning null from each branch.
     */
    public final void accept(Consumer<? super String> ifToken, IntConsumer ifIndex) {
        fold(token -> {
            ifToken.accept(token);
            return null;
        }, index -> {
            ifIndex.accept(index);
            return null;
        });
    }

    @Nullable
    public String token() {
        return null;
    }

    public int index() {
        return -1;
    }

    /**
     * Jackson's path methods return a missing node instead of null, so a token applied to an
     * array, or an index applied to an object, yields a missing node the caller can test.
     */
    public JsonNode pathOf(JsonNode node) {
        return fold(node::path, node::path);
    }

    @Override
    public int compareTo(Segment other) {
        return COMPARATOR.compare(this, other);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        appendToString(buf);
        return buf.toString();
    }

    protected abstract void appendToString(StringBuilder buf);

    static final class Token extends Segment {
        private final String token;

        Token(String token) {
            this.token = Objects.requireNonNull(token, "token");
            // An empty token is rejected here, so token() on a Token never returns an empty
            // string.
            if (token.isEmpty()) {
                throw new IllegalArgumentException("token cannot be empty");
            }
        }

        @Override
        public <T> T fold(Function<? super String, ? extends T> ifToken,
                Function<? super Integer, ? extends T> ifIndex) {
            return ifToken.apply(token);
        }

        @Override
        public String token() {
            return token;
        }

        @Override
        public boolean equals(Object o) {
            return this == o
                    || (o instanceof Token && ((Token) o).token.equals(token));
        }

        @Override
        public int hashCode() {
            return token.hashCode();
        }

        @Override
        protected void appendToString(StringBuilder buf) {
            buf.append('/').append(token);
        }
    }

    static class Index extends Segment {
        private final int index;

        Index(int index) {
            this.index = index;
            // Negative indices are rejected, so only tokens ever report index -1.
            if (index < 0) {
                throw new IndexOutOfBoundsException(index);
            }
        }

        @Override
        public <T> T fold(Function<? super String, ? extends T> ifToken,
                Function<? super Integer, ? extends T> ifIndex) {
            return ifIndex.apply(index);
        }

        @Override
        public int index() {
            return index;
        }

        @Override
        public boolean equals(Object o) {
            return this == o
                    || (o instanceof Index && ((Index) o).index == index);
        }

        @Override
        public int hashCode() {
            return index;
        }

        @Override
        protected void appendToString(StringBuilder buf) {
            buf.append('[').append(index).append(']');
        }
    }
}
