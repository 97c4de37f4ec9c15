package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.MediaInline;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

/**
 * Encoder for {@code mediaInline} nodes: an attachment link to the file, under its wiki name
 * when the conversion knows one.
 */
public interface MediaInlineEncoder {
    NodeEncoder MEDIA_INLINE = encoder -> {
        MediaInline media = Cast.unsafeCast(encoder.node());
        String name = encoder.context().conversion().media(media.id())
                .flatMap(info -> info.transform())
                .orElse(media.id());
        return "[^" + name + "]";
    };
}
