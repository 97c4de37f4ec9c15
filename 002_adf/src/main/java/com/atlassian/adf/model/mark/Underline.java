/*
 * The underline mark, kept as a single instance. The private constructor runs only once, for
 * UNDERLINE, so underline(), parse and copy all yield that object. toMap returns one unmodifiable
 * map that holds only the type, so no new map is built per call.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * The "underline" text mark; it has no attributes, so one instance serves everywhere.
 */
@Immutable
public class Underline extends AbstractMark implements FormattedTextMark {
    static final MarkKey MARK_KEY = MarkKeys.byClass(Underline.class);
    static final Factory<Underline> FACTORY = new Factory<>("underline", Underline.class, Underline::parse);

    private static final Underline UNDERLINE = new Underline();
    /**
     * Because Map.of cannot be modified, returning this same map from every toMap call cannot let
     * one caller change it for another.
     */
    private static final Map<String, ?> MAP = Map.of("type", "underline");

    private Underline() {
    }

    public static Underline underline() {
        return UNDERLINE;
    }

    @Override
    public Map<String, ?> toMap() {
        return MAP;
    }

    @Override
    public Underline copy() {
        return this;
    }

    @Override
    public String elementType() {
        return "underline";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public String toString() {
        return "underline";
    }

    private static Underline parse(Map<String, ?> map) {
        // The mark carries no attributes, so after the type check there is nothing else to read.
        ParserSupport.checkType(map, "underline");
        return underline();
    }
}
