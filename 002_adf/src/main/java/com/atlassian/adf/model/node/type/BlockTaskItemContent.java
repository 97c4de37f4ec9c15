package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

/**
 * Represents content that is permitted inside a block task item.
 */
public interface BlockTaskItemContent extends Node {
    /**
     * Narrows the return type so a copy can still be used where block task item content is
     * expected.
     */
    @Override
    BlockTaskItemContent copy();
}
