package com.atlassian.adf.model.mark;

import java.util.Objects;

/**
 * Builds the keys under which a node holds its marks; two marks with equal keys cannot both be
 * present on the same node.
 */
final class MarkKeys {
    private MarkKeys() {
    }

    /** One key per mark class: a node holds at most one mark of that class. */
    static MarkKey byClass(Class<? extends Mark> markClass) {
        return new Key(markClass, null);
    }

    /** One key per mark class and id: marks of that class with different ids may coexist. */
    static MarkKey byClassAndId(Class<? extends Mark> markClass, String id) {
        return new Key(markClass, id);
    }

    /** The mark is its own key: only an equal mark is a duplicate. */
    static MarkKey byValue(Mark mark) {
        return new Key(mark.getClass(), mark);
    }

    private record Key(Class<?> markClass, Object value) implements MarkKey {
    }
}
