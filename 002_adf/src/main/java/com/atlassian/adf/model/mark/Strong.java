/*
 * The strong mark as one shared object. Its constructor is private and runs only for STRONG, so
 * the factory, parse and copy all hand back that same instance. equals is not overridden, so
 * identity equality applies, and with one instance it is enough.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * The "strong" text mark; it has no attributes, so one instance serves everywhere.
 */
@Immutable
public class Strong extends AbstractMark implements FormattedTextMark {
    static final MarkKey MARK_KEY = MarkKeys.byClass(Strong.class);
    static final Factory<Strong> FACTORY = new Factory<>("strong", Strong.class, Strong::parse);

    private static final Strong STRONG = new Strong();
    /**
     * Built once and unmodifiable, so every toMap call can return it without callers being able to
     * change it.
     */
    private static final Map<String, ?> MAP = Map.of("type", "strong");

    private Strong() {
    }

    public static Strong strong() {
        return STRONG;
    }

    @Override
    public Map<String, ?> toMap() {
        return MAP;
    }

    @Override
    public Strong copy() {
        return this;
    }

    @Override
    public String elementType() {
        return "strong";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public String toString() {
        return "strong";
    }

    private static Strong parse(Map<String, ?> map) {
        // Only the type is verified before the shared instance is returned.
        ParserSupport.checkType(map, "strong");
        return strong();
    }
}
