/*
 * The textColor mark as an immutable value holding a color string. Three factory methods feed one
 * constructor: a string as given, a java.awt.Color through Colors.hex6, and a named color through
 * toHex. parse reads the string back from attrs, and equality compares the string exactly.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.util.Colors;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.awt.Color;
import java.util.Map;
import java.util.Objects;

/**
 * The "textColor" mark; its color is a hex value such as "#ff0000".
 */
public class TextColor extends AbstractMark implements FormattedTextMark {
    static final MarkKey MARK_KEY = MarkKeys.byClass(TextColor.class);
    static final Factory<TextColor> FACTORY = new Factory<>("textColor", TextColor.class, TextColor::parse);

    private final String color;

    private TextColor(String color) {
        // Only null is refused; the format of the string is not checked here.
        this.color = Objects.requireNonNull(color, "color");
    }

    public static TextColor textColor(String color) {
        return new TextColor(color);
    }

    public static TextColor textColor(Color color) {
        return textColor(Colors.hex6(color));
    }

    public static TextColor textColor(Colors.Named color) {
        return textColor(color.toHex());
    }

    public String color() {
        return color;
    }

    @Override
    public TextColor copy() {
        // The color is final, so the same instance can serve as its own copy.
        return this;
    }

    @Override
    public String elementType() {
        return "textColor";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType().add("attrs", FieldMap.map("color", color));
    }

    @Override
    public boolean equals(Object o) {
        // The comparison is by exact string, so "#FF0000" and "#ff0000" are different marks even
        // though they are the same hex value.
        return this == o || o instanceof TextColor other && color.equals(other.color);
    }

    @Override
    public int hashCode() {
        // The hash is the string hash, which matches the exact-string equality.
        return color.hashCode();
    }

    @Override
    public String toString() {
        return elementType() + "[" + color + "]";
    }

    private static TextColor parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "textColor");
        return textColor(ParserSupport.<String>getAttrOrThrow(map, "color"));
    }
}
