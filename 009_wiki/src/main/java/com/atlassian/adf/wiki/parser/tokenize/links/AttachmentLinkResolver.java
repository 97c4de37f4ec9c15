/*
 * Resolves a parsed content link that names an attachment into a list holding one media group node
 * view built from that name and the context.
 */
package com.atlassian.adf.wiki.parser.tokenize.links;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.nodes.MediaGroupParser;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class AttachmentLinkResolver implements LinkResolver.ContentLinkResolver {
    public static final AttachmentLinkResolver ATTACHMENT_LINK_RESOLVER = new AttachmentLinkResolver();

    private AttachmentLinkResolver() {
    }

    @Override
    public Optional<List<? extends Node>> resolve(LinkParser.ContentLink link, Context context) {
        // Empty when the link has no attachment name, which LinkParser sets only from a '^' part
        // of a page link.
        return link.attachmentName()
                .map(name -> Collections.singletonList(MediaGroupParser.getMediaGroupNodeView(name, context)));
    }
}
