/*
 * Writes the three card node kinds to a plain-text sink. For block and embed cards, the configured
 * card style chooses between a URL, the UnsupportedNode placeholder and nothing. Inline cards
 * ignore the style and always write text: the card's URL, or the "url" entry of its data map, or
 * the placeholder when that entry is absent.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.BlockCard;
import com.atlassian.adf.model.node.EmbedCard;
import com.atlassian.adf.model.node.InlineCard;
import com.atlassian.adf.model.node.unsupported.UnsupportedNode;

final class CardEncoder {
    private final PlainTextConfig config;

    CardEncoder(PlainTextConfig config) {
        this.config = config;
    }

    void inlineCard(PlainTextSink out, InlineCard card) {
        var text = card.urlOrData().fold(
                url -> url.toString(),
                data -> {
                    var url = data.get("url");

                    return url != null ? url.toString() : UnsupportedNode.plainTextFallback(card);
                });

        out.append(text);
    }

    /**
     * Under PLACEHOLDER this writes the fallback and then returns at the URL check below. Any
     * style other than URL or PLACEHOLDER writes nothing.
     */
    void blockCard(PlainTextSink out, BlockCard card) {
        if (config.cards() == PlainTextConfig.CardStyle.PLACEHOLDER) {
            out.append(UnsupportedNode.plainTextFallback(card));
        }

        if (config.cards() != PlainTextConfig.CardStyle.URL) {
            return;
        }

        // A data map without "url", or a datasource without a url, writes an empty string instead
        // of a placeholder.
        var text = card.cardAttributes().fold(
                url -> url,
                data -> {
                    var url = data.get("url");

                    return url != null ? url.toString() : "";
                },
                datasource -> datasource.url().orElse(""));

        out.append(text);
    }

    void embedCard(PlainTextSink out, EmbedCard card) {
        // Only URL and PLACEHOLDER write anything; every other style leaves the sink unchanged.
        switch (config.cards()) {
            case URL -> out.append(card.url());
            case PLACEHOLDER -> out.append(UnsupportedNode.plainTextFallback(card));
            default -> {
            }
        }
    }
}
