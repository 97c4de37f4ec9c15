/*
 * Encodes an inline card from its URL: an issue reference becomes that key in brackets, any other
 * URL a smart-link to itself, and data-backed cards the unknown-node output.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.InlineCard;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;
import com.atlassian.adf.wiki.parser.tokenize.IssueKeyParser;

public interface InlineCardEncoder {

    NodeEncoder INLINE_CARD = encoder -> {
        InlineCard inlineCard = Cast.unsafeCast(encoder.node());
        return inlineCard.urlOrData().fold(
                url -> IssueKeyParser.issueCardFromText(url)
                        .map(issueKey -> "[" + issueKey + "]")
                        .orElseGet(() -> "[" + url + "|" + url + "|smart-link]"),
                data -> Unknown.unknown(encoder, inlineCard));
    };
}
