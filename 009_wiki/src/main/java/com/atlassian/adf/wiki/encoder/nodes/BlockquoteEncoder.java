/*
 * Joins a blockquote's encoded children with blank lines and wraps the result in quote tags, so no
 * children gives "{quote}{quote}".
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.stream.Collectors;

/**
 * Encoder for {@code blockquote} nodes.
 */
public interface BlockquoteEncoder
{
    NodeEncoder BLOCKQUOTE = encoder -> Encoder.encodeContent(Cast.unsafeCast(encoder.node()), encoder)
            .collect(Collectors.joining("\n\n", "{quote}", "{quote}"));
}
