package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Element;

/**
 * A node of the document tree: the document itself, a block such as a paragraph, or an inline
 * item such as a text run.
 */
public interface Node extends Element {
    @Override
    Node copy();

    /**
     * Appends this node's plain-text rendering to the buffer.
     */
    void appendPlainText(StringBuilder sb);
}
