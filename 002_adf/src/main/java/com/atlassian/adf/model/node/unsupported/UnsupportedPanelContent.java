package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * An unknown node type found where {@link PanelContent} is expected.
 */
public class UnsupportedPanelContent extends UnsupportedNode implements PanelContent {
    static final Factory<PanelContent> FACTORY = Factory.unsupported(PanelContent.class, UnsupportedPanelContent::new);

    UnsupportedPanelContent(Map<String, ?> map) {
        super(map);
    }
}
