package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

/**
 * Represents content inside a multi-bodied extension.
 */
public interface MultiBodiedExtensionContent extends Node {
    /**
     * Narrows the return type so a copy stays MultiBodiedExtensionContent.
     */
    @Override
    MultiBodiedExtensionContent copy();
}
