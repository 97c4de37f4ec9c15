package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.mark.Border;
import com.atlassian.adf.util.Colors;

import java.util.Optional;

/**
 * Reads a {@link Border} mark from CSS border rules or from the HTML {@code border} attribute.
 *
 * <p>Widths map to the mark's sizes: {@code thin} or 1px is 1, {@code medium} or 2px is 2, and
 * {@code thick} or 3px and more is 3. A {@code none} or {@code hidden} style, or a zero width,
 * gives no border.</p>
 */
class BorderParser {
    private BorderParser() {}

    /**
     * Parses the {@code border}, {@code border-width}, {@code border-style} and
     * {@code border-color} rules of a style attribute; the longer rules override the shorthand.
     */
    static Optional<Border> parseStyle(String styleAttr) {
        Styles styles = Styles.fromAttr(styleAttr);
        String[] spec = new String[3]; // width, style, color
        styles.get(Styles.Style.BORDER).ifPresent(shorthand -> {
            for (String part : shorthand.split("\\s+")) {
                if (Colors.normalizeHexColor(part).isPresent()) {
                    spec[2] = part;
                } else if (size(part).isPresent()) {
                    spec[0] = part;
                } else {
                    spec[1] = part;
                }
            }
        });
        styles.get(Styles.Style.BORDER_WIDTH).ifPresent(width -> spec[0] = width);
        styles.get(Styles.Style.BORDER_STYLE).ifPresent(style -> spec[1] = style);
        styles.get(Styles.Style.BORDER_COLOR).ifPresent(color -> spec[2] = color);
        if (spec[0] == null && spec[1] == null && spec[2] == null) {
            return Optional.empty();
        }
        if (Styles.BorderStyle.NONE.equals(spec[1]) || Styles.BorderStyle.HIDDEN.equals(spec[1])) {
            return Optional.empty();
        }
        int size = spec[0] != null ? size(spec[0]).orElse(Border.DEFAULT_SIZE) : Border.DEFAULT_SIZE;
        if (size == 0) {
            return Optional.empty();
        }
        Border border = Border.border(size);
        if (spec[2] != null) {
            Colors.normalizeHexColor(spec[2]).ifPresent(border::color);
        }
        return Optional.of(border);
    }

    /**
     * Parses the HTML {@code border} attribute, a width in pixels.
     */
    static Optional<Border> parseBorder(String borderAttr) {
        return size(borderAttr)
            .filter(size -> size > 0)
            .map(Border::border);
    }

    /**
     * Returns the border size for a CSS width, 0 for no border, or empty when it is no width.
     */
    private static Optional<Integer> size(String width) {
        switch (width) {
            case Styles.BorderWidth.THIN:
                return Optional.of(Border.MINIMUM_SIZE);
            case Styles.BorderWidth.MEDIUM:
            case Styles.BorderWidth.INITIAL:
            case Styles.BorderWidth.INHERIT:
                return Optional.of(Border.DEFAULT_SIZE);
            case Styles.BorderWidth.THICK:
                return Optional.of(Border.MAXIMUM_SIZE);
            default:
                break;
        }
        String pixels = width.endsWith("px") ? width.substring(0, width.length() - 2) : width;
        try {
            double value = Double.parseDouble(pixels.trim());
            if (value <= 0) {
                return Optional.of(0);
            }
            return Optional.of((int) Math.max(Border.MINIMUM_SIZE, Math.min(Border.MAXIMUM_SIZE, Math.round(value))));
        } catch (NumberFormatException notNumber) {
            return Optional.empty();
        }
    }
}
