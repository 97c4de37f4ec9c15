/*
 * Marker interface with no members; node types implement it to join this content category.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

public interface NonNestableBlockContent extends Node {
}
