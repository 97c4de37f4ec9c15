package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

/**
 * Represents content that is permitted inside a task list.
 */
public interface TaskListContent extends Node {
    /**
     * Narrows the return type so a copy stays TaskListContent.
     */
    @Override
    TaskListContent copy();
}
