package com.atlassian.adf.wiki.parser.tokenize.links;

import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.Marked;
import com.atlassian.adf.util.UrlUtil;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.context.FeatureFlag;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

public class UrlLinkResolver implements LinkResolver.ContentLinkResolver {

    /**
     * Improved UrlLinkResolver can preserve link title and resolve nodes with existing link marks.
     * This affects {@link #resolve(LinkParser.ContentLink, Context)} only.
     */
    public static final FeatureFlag IMPROVED_LINKS = new FeatureFlag(UrlLinkResolver.class, "IMPROVED_LINKS");

    public static final UrlLinkResolver URL_LINK_RESOLVER = new UrlLinkResolver();

    private static final String MAILTO = "mailto:";

    private static final Set<Token.TokenType> IGNORE_TOKEN_TYPES = Set.of(
            Token.TokenType.DOUBLE_DASH_SYMBOL,
            Token.TokenType.TRIPLE_DASH_SYMBOL,
            Token.TokenType.QUADRUPLE_DASH_SYMBOL,
            Token.TokenType.LINK_TEXT,
            Token.TokenType.ISSUE_KEY
    );

    private UrlLinkResolver() { }

    @Override
    public Optional<List<? extends Node>> resolve(LinkParser.ContentLink link, Context context) {
        // URLs that fail isSafeUrl give no nodes at all.
        return UrlUtil.isSafeUrl(link.notLinkBody()) ? Optional.of(resolveSafe(link, context)) : Optional.empty();
    }

    private List<? extends Node> resolveSafe(LinkParser.ContentLink link, Context context) {
        String url = link.notLinkBody();
        // Link body is shown if present, the URL otherwise
        String textRepresentation = link.linkBody().orElse(url);

        // The "mailto:" prefix is not part of the parsed text
        String input = textRepresentation.startsWith(MAILTO) ? textRepresentation.substring(MAILTO.length()) : textRepresentation;

        List<Node> output = TextParser.textParser(input, context)
                .ignoreTokenTypes(IGNORE_TOKEN_TYPES)
                .parse();

        Link linkMark = Link.link(url);
        if (context.isEnabled(IMPROVED_LINKS)) {
            link.linkTitle().ifPresent(linkMark::title);
            // With IMPROVED_LINKS, the parsed output is returned only when at least one node
            // carries this exact link.
            if (applyLinks(output, linkMark)) {
                return output;
            }
        } else {
            TextUtils.markIfAllowed(output, linkMark);
            // This only checks that some text node exists, not that the link mark was accepted.
            if (output.stream().anyMatch(Text.class::isInstance)) {
                return output;
            }
        }

        // No linked node was produced: append the text representation as a linked text node
        output = new ArrayList<>(output);
        // No node carries the link, so the display text is appended as linked text. It keeps any
        // "mailto:" prefix that was stripped before parsing.
        output.add(Text.text(textRepresentation).mark(linkMark));
        return output;
    }

    /**
     * Applies the link mark to text nodes and to the media of media single nodes.
     *
     * @param nodes ADF nodes to apply the link mark on, bypassing non-applicable node types
     * @param link link mark to apply on the nodes
     * @return <code>true</code> if there is at least one element with applied link correctly,
     *      with link destination attribute equal to the link mark, <code>false</code> otherwise
     */
    private boolean applyLinks(List<Node> nodes, Link link) {
        boolean atLeastOneCorrectLinkPresent = false;

        for (Node node : nodes) {
            // The casts rely on the element type matching the node class.
            switch (node.elementType()) {
                case "text":
                    Text text = (Text) node;
                    if (linkIfPossible(text, link)) {
                        atLeastOneCorrectLinkPresent = true;
                    }
                    break;

                case "mediaSingle":
                    MediaSingle mediaSingle = (MediaSingle) node;
                    if (linkIfPossible(mediaSingle, link)) {
                        atLeastOneCorrectLinkPresent = true;
                    }
                    break;

                default:
                    // skip all non-applicable node types
            }
        }

        return atLeastOneCorrectLinkPresent;
    }

    private boolean linkIfPossible(Text text, Link link) {
        Link existingLink = existingLink(text);

        // A link already present in the body is kept. It counts only if it equals the new link.
        if (existingLink != null) {
            return existingLink.equals(link);
        }

        // Each node gets its own copy of the mark.
        return text.markIfAllowed(link.copy());
    }

    private boolean linkIfPossible(MediaSingle mediaSingle, Link link) {
        // The link is carried by the media's mark instead of the mediaSingle link attribute
        mediaSingle.link((Link) null);

        Media media = mediaSingle.media();
        Link existingLink = existingLink(media);
        if (existingLink != null) {
            return existingLink.equals(link);
        }

        media.linkMark(link.copy());
        return true;
    }

    @Nullable
    private Link existingLink(Marked<?, ? super Link> node) {
        return node.marks(Link.class).findAny().orElse(null);
    }
}
