package com.atlassian.adf.util;

import java.awt.Color;
import java.util.Locale;
import java.util.Optional;

/**
 * Conversions between colors and their "#rrggbb" text form.
 */
public class Colors {
    /** "#rrggbb", or "#rrggbbaa" when the color is not opaque. */
    public static String hex(Color color) {
        return color.getAlpha() == 255 ? hex6(color) : hex6(color) + String.format("%02x", color.getAlpha());
    }

    /** "#rrggbb"; the alpha channel is dropped. */
    public static String hex6(Color color) {
        return String.format("#%06x", color.getRGB() & 0xFFFFFF);
    }

    /** True for '#' followed by exactly 6 hex digits in either case. */
    public static boolean isHex6(String color) {
        if (color.length() != 7 || color.charAt(0) != '#') {
            return false;
        }
        for (int i = 1; i < 7; i++) {
            if (!Char.isHexit(color.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads "#rgb" or "#rrggbb" (surrounding spaces allowed) as lowercase "#rrggbb"; anything else
     * gives empty.
     */
    public static Optional<String> normalizeHexColor(String color) {
        String value = color.trim().toLowerCase(Locale.ROOT);
        if (value.length() == 4 && value.charAt(0) == '#') {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        return isHex6(value) ? Optional.of(value) : Optional.empty();
    }

    /** Colors that may be given by name. */
    public enum Named {
        BLACK(Color.BLACK),
        BLUE(Color.BLUE),
        CYAN(Color.CYAN),
        GRAY(Color.GRAY),
        GREEN(Color.GREEN),
        MAGENTA(Color.MAGENTA),
        ORANGE(Color.ORANGE),
        PINK(Color.PINK),
        RED(Color.RED),
        WHITE(Color.WHITE),
        YELLOW(Color.YELLOW);

        private final Color color;

        Named(Color color) {
            this.color = color;
        }

        public String toHex() {
            return hex6(color);
        }
    }


    private Colors() { }
}
