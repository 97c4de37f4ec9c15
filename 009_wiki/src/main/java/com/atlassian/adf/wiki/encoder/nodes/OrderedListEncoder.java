package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.wiki.encoder.NodeEncoder;

/**
 * Encoder for {@code orderedList} nodes: like a bullet list, with "#" as its symbol.
 */
public interface OrderedListEncoder {
    NodeEncoder ORDERED_LIST = encoder -> BulletListEncoder.encode(encoder, "#");
}
