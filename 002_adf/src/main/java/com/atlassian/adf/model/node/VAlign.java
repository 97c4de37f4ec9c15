package com.atlassian.adf.model.node;

import java.util.Locale;
import java.util.Optional;

/**
 * The vertical alignment of the content of a table cell.
 */
public enum VAlign {
    TOP, MIDDLE, BOTTOM;

    /**
     * The value of the valign attribute, such as "top".
     */
    public String value() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Reads a value such as "top" or "Middle", ignoring case and surrounding space; any other
     * value gives empty.
     */
    public static Optional<VAlign> forValue(final String value) {
        final String wanted = value.trim();
        for (VAlign valign : values()) {
            if (valign.name().equalsIgnoreCase(wanted)) {
                return Optional.of(valign);
            }
        }
        return Optional.empty();
    }
}
