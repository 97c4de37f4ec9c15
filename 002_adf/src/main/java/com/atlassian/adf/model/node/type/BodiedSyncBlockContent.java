/*
 * Marker for nodes that a bodied sync block accepts as content.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

public interface BodiedSyncBlockContent extends Node {
}
