/*
 * Resolves a content link to a single card node. The link title picks the card kind: smart-card or
 * block-link give a block card, smart-link an inline card and smart-embed a centred embed card,
 * each pointing at the trimmed link target. Any other title, or none, falls back to looking up an
 * issue from the full original link text.
 */
package com.atlassian.adf.wiki.parser.tokenize.links;

import com.atlassian.adf.model.node.BlockCard;
import com.atlassian.adf.model.node.EmbedCard;
import com.atlassian.adf.model.node.InlineCard;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.RichMedia;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.tokenize.IssueKeyParser;

import java.util.Collections;
import java.util.Optional;

public class IssueLinkResolver {
    public static final LinkResolver.ContentLinkResolver ISSUE_LINK_RESOLVER = (link, context) ->
            issueLinkResolver(link, context).map(Collections::singletonList);

    private static Optional<Node> issueLinkResolver(LinkParser.ContentLink link, Context context) {
        String originalLinkText = link.originalLinkText();
        // An absent title becomes "", which matches no case and so goes to the default branch.
        String linkTitle = link.linkTitle().orElse("");
        String notLinkBody = link.notLinkBody();
        switch (linkTitle) {
            case "smart-card":
            case "block-link":
                return Optional.of(BlockCard.blockCard().url(notLinkBody));

            case "smart-link":
                return Optional.of(InlineCard.inlineCard().url(notLinkBody));

            case "smart-embed":
                return Optional.of(EmbedCard.embedCard().layout(RichMedia.Layout.CENTER)
                        .url(notLinkBody).width(100));

            default:
                // When the issue lookup is empty, the resolver returns empty too.
                return IssueKeyParser.getIssue(context, originalLinkText)
                        .map(IssueKeyParser::buildInlineCard);
        }
    }
}
