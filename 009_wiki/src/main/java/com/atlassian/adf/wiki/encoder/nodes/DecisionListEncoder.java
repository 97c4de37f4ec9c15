/*
 * Encodes a decision list by running each item through the decision-item encoder as a child of
 * this node, one item per line; an empty list yields "".
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.DecisionList;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.stream.Collectors;

public interface DecisionListEncoder {
    NodeEncoder DECISION_LIST = encoder -> {
        DecisionList decisionList = Cast.unsafeCast(encoder.node());
        return decisionList.content().stream()
                .map(decisionItem -> encoder.encodeChild(decisionItem, DecisionItemEncoder.DECISION_ITEM))
                .collect(Collectors.joining("\n"));
    };
}
