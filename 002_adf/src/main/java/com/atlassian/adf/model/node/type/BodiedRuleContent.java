/*
 * Groups node types as bodied rule content; copy is narrowed so a copy keeps this type.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

public interface BodiedRuleContent extends Node {
    @Override
    BodiedRuleContent copy();
}
