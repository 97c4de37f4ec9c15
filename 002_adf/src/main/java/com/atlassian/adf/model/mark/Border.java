/*
 * Models a border mark for block and inline media, holding a size and a color string with the
 * defaults 2 and "#091E4224". Every path that accepts a caller's size checks it against the range
 * 1 to 3 through validateSize. String colors given to border(String) and color(String) go through
 * isValidColor, which accepts "#" followed by six or eight hex digits. Both fields can be changed
 * through fluent setters, so copy round-trips through toMap and parse to build a separate
 * instance.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.ex.mark.BorderException;
import com.atlassian.adf.model.mark.type.MediaInlineMark;
import com.atlassian.adf.model.mark.type.MediaMark;
import com.atlassian.adf.util.Char;
import com.atlassian.adf.util.Colors;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.awt.Color;
import java.util.Map;
import java.util.Objects;

@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class Border extends AbstractMark implements MediaInlineMark, MediaMark {

    static final MarkKey MARK_KEY = MarkKeys.byClass(Border.class);
    static final Factory<Border> FACTORY = new Factory<>("border", Border.class, Border::parse);

    /**
     * Valid sizes run from MINIMUM_SIZE to MAXIMUM_SIZE inclusive. border(int), size(int) and
     * parse enforce this through validateSize.
     */
    public static final int DEFAULT_SIZE = 2;
    public static final int MINIMUM_SIZE = 1;
    public static final int MAXIMUM_SIZE = 3;

    /**
     * The default border color: <code>#091E4224</code>.
     */
    public static final String DEFAULT_COLOR = "#091E4224";

    private int size;
    private String color;

    /**
     * Stores both values as given; callers do the size range check before reaching this point.
     */
    private Border(int size, String color) {
        this.size = size;
        this.color = color;
    }

    public static Border border() {
        return new Border(DEFAULT_SIZE, DEFAULT_COLOR);
    }

    public static Border border(int size) {
        return new Border(validateSize(size), DEFAULT_COLOR);
    }

    public static Border border(String color) {
        return new Border(DEFAULT_SIZE, validateColor(color));
    }

    public static Border border(Color color) {
        return new Border(DEFAULT_SIZE, Colors.hex(color));
    }

    public static Border border(Colors.Named color) {
        return new Border(DEFAULT_SIZE, color.toHex());
    }

    public int size() {
        return size;
    }
    public Border size(int size) {
        this.size = validateSize(size);
        return this;
    }

    public String color() {
        return color;
    }

    public Border color(String color) {
        this.color = validateColor(color);
        return this;
    }

    public Border color(Color color) {
        this.color = Colors.hex(color);
        return this;
    }

    public Border color(Colors.Named color) {
        this.color = color.toHex();
        return this;
    }

    @Override
    public Border copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "border";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The pattern-matching instanceof binds other only when o is a Border, so null or any
        // other type gives false.
        return o instanceof Border other && (size == other.size && color.equals(other.color));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: it hashes the same two fields that equals compares.
        return Objects.hash(size, color);
    }

    @Override
    public String toString() {
        return elementType() + "[size=" + size + ", color=" + color + "]";
    }

    @Override
    public Map<String, ?> toMap() {
        // Emits attrs with size as an int and color as stored, e.g. {size: 2, color: "#091E4224"}
        // for border().
        return mapWithType().add("attrs", FieldMap.map().add("size", size).add("color", color));
    }

    private static Border parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "border");
        String color = ParserSupport.getAttrOrThrow(map, "color");
        // Both attributes are required. The size must be an integer from 1 to 3, or InvalidSize is
        // thrown; for example, size 4 fails here.
        int size = validateSize(ParserSupport.getAttrIntOrThrow(map, "size"));
        return new Border(size, color);
    }

    private static int validateSize(int size) {
        if (size < MINIMUM_SIZE || size > MAXIMUM_SIZE) {
            throw new BorderException.InvalidSize(size);
        }
        return size;
    }

    private static String validateColor(String color) {
        Objects.requireNonNull(color, "color");
        if (isValidColor(color)) {
            return color;
        }
        throw new BorderException.InvalidColor(color);
    }

    private static boolean isValidColor(String color) {
        int len = color.length();
        // Only lengths 7 and 9 pass: "#" plus six hex digits, or "#" plus eight as in
        // DEFAULT_COLOR.
        if (len != 7 && len != 9) {
            return false;
        }
        if (color.charAt(0) != '#') {
            return false;
        }
        // Starts at index 1 to skip the "#" already checked. Any non-hex character, as in
        // "#12345G", rejects the color.
        for (int i = 1; i < len; i++) {
            if (!Char.isHexit(color.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
