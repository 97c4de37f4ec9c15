package com.atlassian.adf.wiki.parser.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads macro attributes such as {@code title=Notes|bgColor=#deebff}. A part without '=' is
 * stored under the empty key; values may be quoted.
 */
public class Attrs {
    private Attrs() {
    }

    public static Map<String, String> parseAttrs(String rawAttrs) {
        Map<String, String> attrs = new LinkedHashMap<>();
        for (String part : rawAttrs.split("\\|")) {
            int eq = part.indexOf('=');
            String key = eq == -1 ? "" : part.substring(0, eq).trim();
            String value = (eq == -1 ? part : part.substring(eq + 1)).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (!key.isEmpty() || !value.isEmpty()) {
                attrs.putIfAbsent(key, value);
            }
        }
        return attrs;
    }
}
