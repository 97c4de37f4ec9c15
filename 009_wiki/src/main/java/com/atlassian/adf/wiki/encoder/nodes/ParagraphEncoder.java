/*
 * Encodes a paragraph by encoding each inline child with the inlines encoder and concatenating the
 * results; an empty paragraph gives "".
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.stream.Collectors;

/**
 * Encoder for {@code paragraph} nodes.
 */
public interface ParagraphEncoder
{
    NodeEncoder PARAGRAPH = encoder -> {
        Paragraph paragraph = Cast.unsafeCast(encoder.node());
        return paragraph.content()
                .stream()
                .map(content -> encoder.encodeChild(content, InlinesEncoder.INLINES))
                .collect(Collectors.joining());
    };
}
