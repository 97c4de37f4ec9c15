/*
 * The strike mark as a single shared instance. The private constructor runs only for STRIKE, so
 * strike(), parse and copy all return the same object. toMap returns a prebuilt map that holds
 * just the type.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * The "strike" text mark; it has no attributes, so one instance serves everywhere.
 */
@Immutable
public class Strike extends AbstractMark implements FormattedTextMark {
    static final MarkKey MARK_KEY = MarkKeys.byClass(Strike.class);
    static final Factory<Strike> FACTORY = new Factory<>("strike", Strike.class, Strike::parse);

    private static final Strike STRIKE = new Strike();
    /**
     * Map.of yields an unmodifiable map, so callers cannot alter the shared map that toMap
     * returns.
     */
    private static final Map<String, ?> MAP = Map.of("type", "strike");

    private Strike() {
    }

    public static Strike strike() {
        return STRIKE;
    }

    @Override
    public Map<String, ?> toMap() {
        return MAP;
    }

    @Override
    public Strike copy() {
        return this;
    }

    @Override
    public String elementType() {
        return "strike";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public String toString() {
        return "strike";
    }

    private static Strike parse(Map<String, ?> map) {
        // The type is checked, but no attributes are read, since the mark has none.
        ParserSupport.checkType(map, "strike");
        return strike();
    }
}
