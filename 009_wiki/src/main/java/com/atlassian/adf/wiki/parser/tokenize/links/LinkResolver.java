package com.atlassian.adf.wiki.parser.tokenize.links;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.Token;

import java.util.List;
import java.util.Optional;

/**
 * Resolves the content of a {@code [...]} link. The resolvers are tried in turn: a mention
 * ({@code [~name]}), an attachment ({@code [^file]}), a card or issue key, then a URL.
 */
public class LinkResolver {
    private static final List<ContentLinkResolver> RESOLVERS = List.of(
        MentionLinkResolver.MENTION_LINK_RESOLVER,
        AttachmentLinkResolver.ATTACHMENT_LINK_RESOLVER,
        IssueLinkResolver.ISSUE_LINK_RESOLVER,
        UrlLinkResolver.URL_LINK_RESOLVER);

    private LinkResolver() {
    }

    /**
     * Returns the first resolution as a token that covers the brackets too.
     */
    public static Optional<Token> resolveLink(LinkParser.ContentLink link, Context context) {
        for (ContentLinkResolver resolver : RESOLVERS) {
            Optional<List<? extends Node>> nodes = resolver.resolve(link, context);
            if (nodes.isPresent()) {
                return Optional.of(new Token.NodeToken(link.originalLinkText().length() + 2, nodes.get()));
            }
        }
        return Optional.empty();
    }

    /** Resolves a link to nodes, or gives empty when the link is not of its kind. */
    @FunctionalInterface
    public interface ContentLinkResolver {
        Optional<List<? extends Node>> resolve(LinkParser.ContentLink link, Context context);
    }
}
