/*
 * Stands in for an unknown node type inside a list item. FACTORY passes the raw map to the
 * constructor, and copying and plain text come unchanged from UnsupportedNode.
 */
package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * An unknown node type found where {@link ListItemContent} is expected.
 */
public class UnsupportedListItemContent extends UnsupportedNode implements ListItemContent {
    static final Factory<ListItemContent> FACTORY = Factory.unsupported(ListItemContent.class, UnsupportedListItemContent::new);

    UnsupportedListItemContent(Map<String, ?> map) {
        super(map);
    }
}
