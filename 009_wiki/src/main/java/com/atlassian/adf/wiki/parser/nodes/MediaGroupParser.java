/*
 * Builds a single-file media group for a wiki attachment name: the file's id comes from the
 * conversion context's mapping of the filename and its collection from the hydration settings, and
 * the wiki observer is told about the filename and node before they are wrapped.
 */
package com.atlassian.adf.wiki.parser.nodes;

import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaGroup;
import com.atlassian.adf.wiki.context.Context;

public class MediaGroupParser
{
    public static MediaGroup getMediaGroupNodeView(String filename, Context context)
    {
        Media.FileMedia mediaNode = Media.media().file()
                .id( context.conversion().mediaId(filename) )
                .collection( context.hydration().media().targetCollectionId() );
        context.conversion().wikiObserver().media( filename, mediaNode );
        return MediaGroup.mediaGroup( mediaNode );
    }
}
