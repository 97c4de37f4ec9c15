package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.wiki.encoder.Encoder;

/**
 * Encodes a node that wiki markup cannot express as an {@code {adf}} macro that holds the node's
 * JSON; inline nodes are displayed inline.
 */
public interface Unknown {
    static String unknown(Encoder encoder, Node node) {
        String display = node instanceof InlineContent ? "inline" : "block";
        return "{adf:display=" + display + "}" + encoder.context().jsonParser().toJson(node.toMap()) + "{adf}";
    }
}
