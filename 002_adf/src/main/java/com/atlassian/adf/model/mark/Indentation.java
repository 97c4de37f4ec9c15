/*
 * The indentation mark as an immutable value. A factory method builds it, parse reads it back from
 * a map, and toMap writes it out again with the level under attrs. Equality, hash and text form
 * all come from the level alone.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.mark.type.HeadingMark;
import com.atlassian.adf.model.mark.type.ParagraphMark;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * The "indentation" mark of a paragraph or heading, with its indentation level.
 */
public class Indentation extends AbstractMark implements HeadingMark, ParagraphMark {
    /**
     * The key is per class, so a paragraph or heading holds at most one indentation mark.
     */
    static final MarkKey MARK_KEY = MarkKeys.byClass(Indentation.class);
    static final Factory<Indentation> FACTORY = new Factory<>("indentation", Indentation.class, Indentation::parse);

    private final int level;

    private Indentation(int level) {
        this.level = level;
    }

    public static Indentation indentation(int level) {
        return new Indentation(level);
    }

    public int level() {
        return level;
    }

    @Override
    public Indentation copy() {
        return this;
    }

    @Override
    public String elementType() {
        return "indentation";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public Map<String, ?> toMap() {
        // Level 2 yields type "indentation" with attrs holding level 2.
        return mapWithType().add("attrs", FieldMap.map("level", level));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Indentation other && level == other.level;
    }

    @Override
    public int hashCode() {
        // Equal marks share one level, so the level itself is a consistent hash.
        return level;
    }

    @Override
    public String toString() {
        return elementType() + "[" + level + "]";
    }

    private static Indentation parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "indentation");
        return indentation(ParserSupport.getAttrIntOrThrow(map, "level"));
    }
}
