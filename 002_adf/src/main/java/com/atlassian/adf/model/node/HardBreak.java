/*
 * Models "hardBreak" as one shared instance: br(), parse and copy all return the same object, and
 * toMap always returns one fixed map that holds only the type. With no state, equals treats any
 * HardBreak as equal, hashCode is constant, validate does nothing and plain text is a single
 * newline.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The "hardBreak" node; it has no attributes, so one instance serves everywhere.
 */
@Immutable
public class HardBreak extends AbstractNode implements CaptionContent, InlineContent {
    static final Factory<HardBreak> FACTORY = new Factory<>("hardBreak", HardBreak.class, HardBreak::parse);

    private static final HardBreak INSTANCE = new HardBreak();
    /**
     * Map.of gives an unmodifiable map, so handing this one map to every caller of toMap cannot
     * let one caller change it for the others.
     */
    private static final Map<String, ?> MAP = Map.of("type", "hardBreak");

    private HardBreak() {
    }

    public static HardBreak br() {
        return INSTANCE;
    }

    @Override
    public HardBreak copy() {
        // There is no state to copy, so the shared instance is returned.
        return this;
    }

    @Override
    public String elementType() {
        return "hardBreak";
    }

    @Override
    public Map<String, ?> toMap() {
        return MAP;
    }

    @Override
    public void validate() {
    }

    @Override
    public void appendPlainText(StringBuilder sb) {
        sb.append('\n');
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // instanceof gives false for null, so equals never throws.
        return o instanceof HardBreak;
    }

    @Override
    public int hashCode() {
        // Constant because every HardBreak is equal to every other.
        return HardBreak.class.hashCode();
    }

    @Override
    public String toString() {
        return "hardBreak";
    }

    private static HardBreak parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "hardBreak");
        // Only the type is checked; any other keys in the map are ignored.
        return br();
    }
}
