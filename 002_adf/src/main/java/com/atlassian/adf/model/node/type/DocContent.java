/*
 * Marker interface with no members; implementing node types are placed into this content category.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

public interface DocContent extends Node {
}
