package com.atlassian.adf.wiki.parser.limits;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.wiki.ex.ConversionException;

import java.util.List;

/**
 * Counts the nodes a parse produces; {@link #none()} sets no limit, {@link #maxNodes(int)} one.
 */
public class LimitEnforcer {
    private final int maxNodes;
    private int nodes;

    private LimitEnforcer(int maxNodes) {
        this.maxNodes = maxNodes;
    }

    public static LimitEnforcer none() {
        return new LimitEnforcer(Integer.MAX_VALUE);
    }

    public static LimitEnforcer maxNodes(int maxNodes) {
        return new LimitEnforcer(maxNodes);
    }

    /**
     * Counts {@code content}; throws once more nodes than the limit were added.
     */
    public void addContent(List<? extends Node> content) {
        nodes += content.size();
        if (nodes > maxNodes) {
            throw new ConversionException.AdfNodeCountLimitExceeded(maxNodes, nodes);
        }
    }
}
