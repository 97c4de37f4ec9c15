package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.wiki.encoder.NodeEncoder;

/**
 * Encoder for {@code rule} nodes.
 */
public interface RuleEncoder {
    NodeEncoder RULE = encoder -> "----";
}
