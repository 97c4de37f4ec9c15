package com.atlassian.adf.wiki.parser.limits;

import com.atlassian.adf.model.node.Node;

import java.util.List;

/**
 * Counts the nodes a parse produces; {@link #none()} sets no limit.
 */
public class LimitEnforcer {
    private final long maxNodes;
    private long nodes;

    private LimitEnforcer(long maxNodes) {
        this.maxNodes = maxNodes;
    }

    public static LimitEnforcer none() {
        return new LimitEnforcer(Long.MAX_VALUE);
    }

    /**
     * Counts {@code content}; throws once more nodes than the limit were added.
     */
    public void addContent(List<? extends Node> content) {
        nodes += content.size();
        if (nodes > maxNodes) {
            throw new IllegalStateException("The document has more than " + maxNodes + " nodes");
        }
    }
}
