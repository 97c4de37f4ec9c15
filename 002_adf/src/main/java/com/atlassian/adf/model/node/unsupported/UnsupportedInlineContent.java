/*
 * Stands in for an inline node of unknown type. FACTORY hands the raw map to the constructor, so
 * the map form is kept for writing back and the node renders through UnsupportedNode's bracketed
 * fallback.
 */
package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * An unknown node type found where {@link InlineContent} is expected.
 */
public class UnsupportedInlineContent extends UnsupportedNode implements InlineContent {
    static final Factory<InlineContent> FACTORY = Factory.unsupported(InlineContent.class, UnsupportedInlineContent::new);

    UnsupportedInlineContent(Map<String, ?> map) {
        super(map);
    }

    /**
     * Returns the same instance, typed as this class.
     */
    @Override
    public UnsupportedInlineContent copy() {
        return this;
    }
}
