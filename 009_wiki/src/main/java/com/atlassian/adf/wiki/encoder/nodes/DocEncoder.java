/*
 * Encodes the document root by encoding each top-level child and separating them with a blank
 * line, so each block stands apart.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.stream.Collectors;

/**
 * Encoder for {@code doc} nodes.
 */
public interface DocEncoder
{
    NodeEncoder DOC = encoder -> Encoder.encodeContent(Cast.unsafeCast(encoder.node()), encoder)
            .collect(Collectors.joining("\n\n"));
}
