package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.DecisionItem;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.stream.Collectors;

/**
 * Encoder for {@code decisionItem} nodes: a list item of its inline content.
 */
public interface DecisionItemEncoder {
    NodeEncoder DECISION_ITEM = encoder -> {
        DecisionItem item = Cast.unsafeCast(encoder.node());
        return item.content().stream()
                .map(inline -> encoder.encodeChild(inline, InlinesEncoder.INLINES))
                .collect(Collectors.joining("", "* ", ""));
    };
}
