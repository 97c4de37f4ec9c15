package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.UnsupportedElement;
import com.atlassian.adf.model.node.Node;

import java.util.Map;

/**
 * A node whose type this model does not know; its map form is kept as it was read.
 */
public abstract class UnsupportedNode extends UnsupportedElement implements Node {
    protected UnsupportedNode(Map<String, ?> map) {
        super(map);
    }

    /** The text that stands for a node that cannot be rendered, for example "[extension]". */
    public static String plainTextFallback(Node node) {
        return "[" + node.elementType() + "]";
    }

    public static void appendPlainTextForUnsupportedNode(Node node, StringBuilder sb) {
        sb.append(plainTextFallback(node));
    }

    @Override
    public UnsupportedNode copy() {
        return this;
    }

    @Override
    public void appendPlainText(StringBuilder sb) {
        appendPlainTextForUnsupportedNode(this, sb);
    }
}
