package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.wiki.encoder.NodeEncoder;

/**
 * Encoder for {@code caption} nodes: their inline content.
 */
public interface CaptionEncoder {
    NodeEncoder CAPTION = encoder -> encoder.encodeContent(InlinesEncoder.INLINES);
}
