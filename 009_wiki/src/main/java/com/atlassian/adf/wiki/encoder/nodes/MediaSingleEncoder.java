package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.context.FeatureFlag;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

/**
 * Encoder for {@code mediaSingle} nodes: the media, then the caption on its own line.
 */
public interface MediaSingleEncoder {
    /** Writes a wrap layout of the media single as the media's align attribute. */
    FeatureFlag INHERIT_LAYOUT = new FeatureFlag(MediaSingleEncoder.class, "INHERIT_LAYOUT");

    NodeEncoder MEDIA_SINGLE = encoder -> {
        MediaSingle mediaSingle = Cast.unsafeCast(encoder.node());
        String media = encoder.encodeChild(mediaSingle.media(), MediaEncoder.MEDIA);
        return mediaSingle.caption()
                .map(caption -> media + "\n" + encoder.encodeChild(caption, CaptionEncoder.CAPTION))
                .orElse(media);
    };
}
