/*
 * Encodes a media group by running each media child through the media encoder as a child of this
 * node, one result per line; an empty group yields "".
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.MediaGroup;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.stream.Collectors;

/**
 * Encoder for {@code mediaGroup} nodes.
 */
public interface MediaGroupEncoder
{
    NodeEncoder MEDIA_GROUP = encoder -> {
        MediaGroup mediaGroup = Cast.unsafeCast(encoder.node());
        return mediaGroup
                .content()
                .stream()
                .map(media -> encoder.encodeChild(media, MediaEncoder.MEDIA))
                .collect(Collectors.joining("\n"));
    };
}
