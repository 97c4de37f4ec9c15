/*
 * Groups node types as caption content; copy is narrowed so a copy keeps this type.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

public interface CaptionContent extends Node {
    @Override
    CaptionContent copy();
}
