/*
 * Wraps a nested-expand child of unknown type. FACTORY feeds the raw map to the constructor, and
 * UnsupportedNode supplies copy (the same instance) and the bracketed plain-text fallback.
 */
package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * An unknown node type found where {@link NestedExpandContent} is expected.
 */
public class UnsupportedNestedExpandContent extends UnsupportedNode implements NestedExpandContent {
    static final Factory<NestedExpandContent> FACTORY = Factory.unsupported(NestedExpandContent.class, UnsupportedNestedExpandContent::new);

    UnsupportedNestedExpandContent(Map<String, ?> map) {
        super(map);
    }
}
