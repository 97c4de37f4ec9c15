package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

/**
 * Represents content that is permitted inside a table row.
 */
public interface TableRowContent extends Node {
    /**
     * Narrows the return type so a copy stays TableRowContent.
     */
    @Override
    TableRowContent copy();
}
