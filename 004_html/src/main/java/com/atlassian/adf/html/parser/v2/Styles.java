package com.atlassian.adf.html.parser.v2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jsoup.nodes.Element;

class Styles {
    /**
     * Not final: withStyle swaps in a copy for the length of a call and then puts the old map
     * back.
     */
    private Map<String,String> styles;

    private Styles(Map<String,String> styles) {
        this.styles = Objects.requireNonNull(styles);
    }

    static Styles empty() {
        // Map.of is immutable; withStyle always copies before changing anything, so this is never
        // written to.
        return new Styles(Map.of());
    }

    static Styles fromElement(Element e) {
        return fromAttr(e.attr("style"));
    }

    /**
     * Returns the styles declared in the content of a "style" attribute.
     */
    static Styles fromAttr(String styleAttr) {
        if (styleAttr.isEmpty()) {
            return empty();
        }

        // Keeps declaration order. A repeated property keeps its first position but takes the last
        // value: "color:red;color:blue" gives color=blue.
        Map<String,String> styles = new LinkedHashMap<>();
        addStylesToMap(styles, styleAttr);
        return new Styles
            (styles);
    }

    /**
     * Processes the content of a "style" attribute.
     * @param styleAttr the content of a "style" attribute.
     * @param effect a consumer that will process the style properties
     */
    static void forEach(String styleAttr, BiConsumer<String,String> effect) {
        // This assumes that neither keys nor values contain ';' or ':'
        String[] decls = styleAttr.split(";");
        for (String decl : decls) {
            int pos = decl.indexOf(':');
            // Skips parts with no colon or an empty name. The value is everything after the first
            // colon: "background:url(a:b)" keeps "url(a:b)".
            if (pos > 0) {
                String key = decl.substring(0, pos).trim();
                String value = decl.substring(pos + 1).trim();
                // Declarations with an empty name or value, such as "color:", are ignored.
                if (!key.isEmpty() && !value.isEmpty()) {
                   effect.accept(key, value);
                }
            }
        }
    }

    private static void addStylesToMap(Map<String,String> styles , String styleAttr) {
        forEach(styleAttr, styles::put);
    }

    /**
     * Runs the {@code supplier} with {@code styleAttr} added to the active styles.
     * @param styleAttr string in "style" attribute form
     * @param supplier thunk producing the result
     * @return the result of the supplier
     * @param <X> the result type
     */
    <X> X withStyle(String styleAttr, Supplier<X> supplier) {
        // An empty attribute skips the map copy entirely.
        return styleAttr.isEmpty() ? supplier.get() : withStyle(map -> addStylesToMap(map, styleAttr), supplier);
    }

    /**
     * Runs the {@code supplier} with a copy of the active styles adjusted by {@code mutator}.
     * @param mutator adjust styles for the supplier call
     * @param supplier thunk producing the result
     * @return the result of the supplier
     * @param <X> the result type
     */
    <X> X withStyle(Consumer<Map<String,String>> mutator, Supplier<X> supplier) {
        // Nested calls see the outer styles plus their own. The finally block restores the outer
        // set even when the supplier throws.
        Map<String,String> saved = styles;
        LinkedHashMap<String,String> copy = new LinkedHashMap<>(saved);
        mutator.accept(copy);
        try {
            styles = copy;
            return supplier.get();
        } finally {
            styles = saved;
        }
    }

    /**
     * Returns the style value for {@code propertyName}
     */
    Optional<String> get(String propertyName) {
        // Names are trimmed but not lower-cased, so "Color" does not match "color".
        return Optional.ofNullable(styles.get(propertyName));
    }


    void forEach(BiConsumer<String,String> visitor) {
        styles.forEach(visitor);
    }

    boolean isEmpty() {
        return styles.isEmpty();
    }

    @Override
    public String toString() {
        return "Styles:" + styles;
    }

    /** Well known style property names */
    interface Style {
        String BACKGROUND_COLOR = "background-color";
        String BORDER = "border";
        String BORDER_COLOR = "border-color";
        String BORDER_STYLE = "border-style";
        String BORDER_WIDTH = "border-width";
        String CAPTION_SIDE = "caption-side";
        String COLOR = "color";
        String FLOAT = "float";
        String FONT_STYLE = "font-style";
        String FONT_WEIGHT = "font-weight";
        String HEIGHT = "height";
        String TEXT_ALIGN = "text-align";
        String TEXT_DECORATION = "text-decoration";
        String TEXT_TRANSFORM = "text-transform";
        String VERTICAL_ALIGN = "vertical-align";
        String WIDTH = "width";
    }

    interface BorderStyle {
        /** The border is hidden */
        String HIDDEN = "hidden";
        /** No border is present */
        String NONE = "none";
        /** The border is solid */
        String SOLID = "solid";
    }

    interface BorderWidth {
        /** Specifies that the border-width should be inherited from the parent element */
        String INHERIT = "inherit";
        /** Specifies that the border-width should be set to the default value (medium) */
        String INITIAL = "initial";
        /** The border is medium wide (the default value) */
        String MEDIUM = "medium";
        String THICK = "thick";
        String THIN = "thin";
    }


    interface CaptionSide {
        /** Place the caption below the table */
        String BOTTOM = "bottom";
    }

    interface Float {
        /** The element floats to the left of its container */
        String LEFT = "left";
        /** The element floats to the right of its container */
        String RIGHT = "right";
    }

    interface FontStyle {
        /** The text is in italics */
        String ITALIC = "italic";
    }

    interface FontWeight {
        /** Defines bold characters */
        String BOLD = "bold";
    }


    interface TextAlign {
        /** Centers the content */
        String CENTER = "center";
        /** Right-aligns the content */
        String RIGHT = "right";
    }

    interface TextDecoration {
        String LINE_THROUGH = "line-through";
        /** Specifies that an underline is added */
        String UNDERLINE = "underline";
    }

    interface TextTransform {
        /** Transforms all characters to lowercase */
        String LOWERCASE = "lowercase";
        /** Transforms all characters to uppercase */
        String UPPERCASE = "uppercase";
    }
}
