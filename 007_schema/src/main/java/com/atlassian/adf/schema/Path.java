/*
 * Represents a location in a JSON document as an immutable chain of segments, where each path
 * points to its parent and the root has a null parent and depth 0. Equality compares depth, last
 * segment and parent chain; the hash code and string form are computed once and then cached.
 * Ordering walks both paths up to a common depth and compares segment by segment from the root, so
 * an ancestor sorts just before its descendants.
 */
package com.atlassian.adf.schema;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A path in an ADF document, consisting of one or more {@link Segment}s.
 */
public final class Path implements Comparable<Path> {

    private final int depth;
    @Nullable
    private final Path parent;
    private final Segment segment;
    private int hash;
    @Nullable
    private String value;

    public Path(@Nullable Path parent, Segment segment) {
        this.parent = parent; // root parent = null
        this.segment = Objects.requireNonNull(segment, "segment");
        this.depth = parent != null ? parent.depth + 1 : 0; // root depth = 0
    }

    public Segment lastSegment() {
        return segment;
    }

    public int depth() {
        return depth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Path)) {
            return false;
        }
        Path other = (Path) o;
        return depth == other.depth
                && segment.equals(other.segment)
                && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode() {
        // A hash that really is 0 gets recomputed on each call; this only costs time, not
        // correctness.
        int h = hash;
        if (h == 0) {
            h = Objects.hashCode(parent) * 31 + segment.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public String toString() {
        String v = value;
        if (v == null) {
            // Builds the text from the root down, e.g. token content followed by index 0 gives
            // "/content[0]".
            StringBuilder buf = new StringBuilder();
            if (parent != null) {
                buf.append(parent);
            }
            segment.appendToString(buf);
            v = buf.toString();
            value = v;
        }
        return v;
    }

    @Override
    public int compareTo(Path other) {
        // Make both the same depth
        Path a = this, b = other;
        while (a.depth > b.depth) {
            a = Objects.requireNonNull(a.parent, "a.parent");
        }
        while (a.depth < b.depth) {
            b = Objects.requireNonNull(b.parent, "b.parent");
        }

        int x = compareSameDepth(a, b);
        // When the shared prefixes are equal, depth decides, so "/content" sorts before
        // "/content[0]".
        return x != 0 ? x : Integer.compare(this.depth, other.depth);
    }

    private static int compareSameDepth(Path a, Path b) {
        if (a == b) {
            return 0;
        }
        // Parents are compared first, so the order follows the root-most segment that differs.
        if (a.depth > 0) {
            int x = compareSameDepth(
                    Objects.requireNonNull(a.parent, "a.parent"),
                    Objects.requireNonNull(b.parent, "b.parent"));
            if (x != 0) {
                return x;
            }
        }
        return a.segment.compareTo(b.segment);
    }
}
