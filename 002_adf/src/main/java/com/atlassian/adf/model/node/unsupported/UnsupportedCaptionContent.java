/*
 * Stands in for a caption child whose node type the model does not know, so that parsing can go
 * on. FACTORY passes the raw map to the constructor, and the node renders through the bracketed
 * fallback in UnsupportedNode.
 */
package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * An unknown node type found where {@link CaptionContent} is expected.
 */
public class UnsupportedCaptionContent extends UnsupportedNode implements CaptionContent {
    static final Factory<CaptionContent> FACTORY = Factory.unsupported(CaptionContent.class, UnsupportedCaptionContent::new);

    UnsupportedCaptionContent(Map<String, ?> map) {
        super(map);
    }

    /**
     * Returns this same instance rather than a new node, and narrows the return type.
     */
    @Override
    public UnsupportedCaptionContent copy() {
        return this;
    }
}
