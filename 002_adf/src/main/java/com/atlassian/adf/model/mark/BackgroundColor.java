/*
 * Models a backgroundColor mark on formatted text, holding one color string that must pass
 * Colors.isHex6. Every way of setting the color routes through validateColor, so any color held
 * has passed that check: the constructor, both setters, the Named and Color factories, and parse.
 * The instance is mutable, so copy serialises to a map and parses it back to get an independent
 * object.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.ex.mark.BackgroundColorException;
import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.util.Colors;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.awt.Color;
import java.util.Map;
import java.util.Objects;

@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2024-05-02", comment = "Nothing has been added to the internal documentation for this feature, yet")
public class BackgroundColor extends AbstractMark implements FormattedTextMark {

    static final MarkKey MARK_KEY = MarkKeys.byClass(BackgroundColor.class);
    static final Factory<BackgroundColor> FACTORY = new Factory<>("backgroundColor", BackgroundColor.class, BackgroundColor::parse);

    /**
     * Changed through color(...). equals and hashCode both read this field, so changing it while
     * the mark sits in a hash-based collection changes its hash.
     */
    private String color;

    private BackgroundColor(String color) {
        this.color = validateColor(color);
    }

    public static BackgroundColor backgroundColor(String color) {
        return new BackgroundColor(color);
    }

    public static BackgroundColor backgroundColor(Color color) {
        // Colors.hex6 turns the AWT color into a string, which validateColor then checks like any
        // other.
        return backgroundColor(Colors.hex6(color));
    }

    public static BackgroundColor backgroundColor(Colors.Named color) {
        return backgroundColor(color.toHex());
    }

    public String color() {
        return color;
    }
    public BackgroundColor color(String color) {
        this.color = validateColor(color);
        return this;
    }

    public BackgroundColor color(Color color) {
        return color(Colors.hex6(color));
    }

    @Override
    public BackgroundColor copy() {
        // The round trip through toMap and parse yields a new instance with the same color and
        // runs validation again.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "backgroundColor";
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
        // This is an exact string comparison, so two spellings of a color that differ only in
        // letter case are unequal.
        return this == o || o instanceof BackgroundColor && color.equals(((BackgroundColor) o).color);
    }
    @Override
    public int hashCode() {
        return color.hashCode();
    }

    @Override
    public String toString() {
        return elementType() + "[" + color + "]";
    }

    private static BackgroundColor parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "backgroundColor");
        // The color attribute is required; it is validated when backgroundColor(color) reaches the
        // constructor.
        String color = ParserSupport.getAttrOrThrow(map, "color");
        return backgroundColor(color);
    }

    private static String validateColor(String color) {
        Objects.requireNonNull(color, "color");
        if (!Colors.isHex6(color)) {
            throw new BackgroundColorException.InvalidColor(color);
        }
        return color;
    }

}
