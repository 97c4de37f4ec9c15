/*
 * Groups node types as inline content; copy is narrowed so a copy keeps this type.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

/**
 * Represents inline content.
 */
public interface InlineContent extends Node {
    @Override
    InlineContent copy();
}
