/*
 * Groups node types as blockquote content; copy is narrowed so a copy keeps this type.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

public interface BlockquoteContent extends Node {
    @Override
    BlockquoteContent copy();
}
