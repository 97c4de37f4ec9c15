/*
 * Encodes a panel as a wiki panel block whose background colour comes from a fixed panel-type
 * table, with the encoded children placed between the opening and closing tags and separated by
 * blank lines.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.Panel;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Encoder for {@code panel} nodes.
 */
public abstract class PanelEncoder
{
    /**
     * Built once when the class loads and read-only afterwards.
     */
    private static final Map<Panel.PanelType, String> PANEL_TYPE_COLOR_MAPPING = initPanelTypeColorMapping();

    public static final NodeEncoder PANEL = encoder -> {
        Panel panel = Cast.unsafeCast(encoder.node());
        return Encoder.encodeContent(panel, encoder).collect(
                Collectors.joining("\n\n", "{panel:bgColor=" + bgColor(panel) + "}\n", "\n{panel}"));
    };

    private static String bgColor(final Panel panel) {
        // An info panel opens with "{panel:bgColor=#deebff}"; a type with no entry gives
        // "{panel:bgColor=}".
        return PANEL_TYPE_COLOR_MAPPING.getOrDefault(panel.panelType(), "");
    }

    private static Map<Panel.PanelType, String> initPanelTypeColorMapping()
    {
        Map<Panel.PanelType, String> map = new HashMap<>();
        map.put(Panel.PanelType.INFO, "#deebff");
        map.put(Panel.PanelType.NOTE, "#eae6ff");
        map.put(Panel.PanelType.SUCCESS, "#e3fcef");
        map.put(Panel.PanelType.WARNING, "#fffae6");
        map.put(Panel.PanelType.ERROR, "#ffebe6");
        return Collections.unmodifiableMap(map);
    }
}
