package com.atlassian.adf.wiki.parser.utils;

import com.atlassian.adf.model.node.Panel;

import java.util.Locale;
import java.util.Map;

/**
 * Chooses the panel type from a panel macro's background colour, the colours that the panel
 * encoder writes. Any other colour, or none, gives an info panel.
 */
public class PanelTypeUtil {
    private static final Map<String, Panel.PanelType> BY_COLOR = Map.of(
        "#deebff", Panel.PanelType.INFO,
        "#eae6ff", Panel.PanelType.NOTE,
        "#e3fcef", Panel.PanelType.SUCCESS,
        "#fffae6", Panel.PanelType.WARNING,
        "#ffebe6", Panel.PanelType.ERROR);

    private PanelTypeUtil() {
    }

    public static Panel.PanelType getPanelType(Map<String, String> attrs) {
        String color = attrs.getOrDefault("bgColor", "").toLowerCase(Locale.ROOT);
        return BY_COLOR.getOrDefault(color, Panel.PanelType.INFO);
    }
}
