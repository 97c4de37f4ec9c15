/*
 * Renders a status lozenge as bold, bracketed, upper-case text wrapped in the text-colour mark,
 * with its colour taken from a fixed name table or the raw value.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.mark.TextColor;
import com.atlassian.adf.model.node.Status;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.Colors;
import com.atlassian.adf.wiki.encoder.NodeEncoder;
import com.atlassian.adf.wiki.encoder.marks.TextColorEncoder;

import java.util.Locale;
import java.util.Map;

public abstract class StatusEncoder {

    private static final String GREY = "#97A0AF";

    private static final Map<String, String> COLOR_MAP = Map.of(
            "neutral", GREY,
            "purple", "#6554C0",
            "blue", "#00B8D9",
            "red", "#FF5630",
            "yellow", "#FF991F",
            "green", "#36B37E");

    /**
     * Known names map to fixed hex colours; a value Colors.isHex6 accepts passes through, and
     * anything else falls back to grey, so "teal" gives #97A0AF.
     */
    private static String resolveColor(String color) {
        String mapped = COLOR_MAP.get(color);
        if (mapped != null) {
            return mapped;
        }
        return Colors.isHex6(color) ? color : GREY;
    }

    public static final NodeEncoder STATUS = encoder -> {
        Status status = Cast.unsafeCast(encoder.node());
        TextColor color = TextColor.textColor(resolveColor(status.colorValue()));
        // Text "done" becomes "*[ DONE ]*"; the root locale keeps the upper-casing independent of
        // the default locale.
        String text = "*[ " + status.text().toUpperCase(Locale.ROOT) + " ]*";
        return TextColorEncoder.TEXT_COLOR.encode(color, text);
    };
}
