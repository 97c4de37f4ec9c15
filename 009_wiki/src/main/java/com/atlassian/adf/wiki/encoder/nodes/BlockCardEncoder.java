/*
 * Encodes a block card as a smart-card wiki link whose text and target are both its URL, falling
 * back to the unknown-node output when there is no URL.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.BlockCard;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.Optional;

public interface BlockCardEncoder {
    private static Optional<String> url(BlockCard blockCard) {
        // Only the data variant yields no URL; the other two variants each supply one.
        return blockCard.cardAttributes().fold(Optional::of, /* data unsupported */ __ -> Optional.empty(), BlockCard.Datasource::url);
    }

    NodeEncoder BLOCK_CARD = encoder -> {
        BlockCard blockCard = Cast.unsafeCast(encoder.node());
        return url(blockCard)
                .map(url -> "[" + url + "|" + url + "|smart-card]")
                .orElseGet(() -> Unknown.unknown(encoder, blockCard));
    };
}
