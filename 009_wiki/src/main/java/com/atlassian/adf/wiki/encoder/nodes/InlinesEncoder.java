package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.Emoji;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;
import com.atlassian.adf.wiki.parser.tokenize.EmojiParser;

/**
 * Encoder for inline nodes: text, hard breaks, mentions, emoji, cards, status and inline media.
 * Any other inline node is encoded as an inline adf macro.
 */
public interface InlinesEncoder {
    NodeEncoder INLINES = encoder -> switch (encoder.node().elementType()) {
        case "text" -> TextEncoder.TEXT.encode(encoder);
        case "hardBreak" -> "\n";
        case "mention" -> {
            Mention mention = Cast.unsafeCast(encoder.node());
            yield "[~" + encoder.context().conversion().mentionKey(mention.id()).orElse(mention.id()) + "]";
        }
        case "emoji" -> {
            Emoji emoji = Cast.unsafeCast(encoder.node());
            yield EmojiParser.emoticon(emoji.shortName()).orElseGet(() -> Unknown.unknown(encoder, emoji));
        }
        case "inlineCard" -> InlineCardEncoder.INLINE_CARD.encode(encoder);
        case "status" -> StatusEncoder.STATUS.encode(encoder);
        case "mediaInline" -> MediaInlineEncoder.MEDIA_INLINE.encode(encoder);
        default -> Unknown.unknown(encoder, encoder.node());
    };
}
