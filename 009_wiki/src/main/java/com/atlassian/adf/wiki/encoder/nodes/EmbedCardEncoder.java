/*
 * Encodes an embedCard as a wiki link whose text and target are both the card's URL, followed by a
 * third part, "smart-embed".
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.EmbedCard;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

/**
 * Encoder for {@code embedCard} nodes, e.g. "[u|u|smart-embed]".
 */
public interface EmbedCardEncoder {
    NodeEncoder EMBED_CARD = encoder -> {
        EmbedCard embedCard = Cast.unsafeCast(encoder.node());
        return "[" + embedCard.url() + "|" + embedCard.url() + "|smart-embed]";
    };
}
