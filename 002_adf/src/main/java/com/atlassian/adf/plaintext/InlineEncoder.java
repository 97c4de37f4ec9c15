/*
 * Writes inline leaf nodes (text, mentions, emoji, dates, statuses and placeholders) to the
 * plain-text sink. The configured link and mention styles decide what extra detail is added. Text
 * adds its link URL in parentheses only under TEXT_AND_URL, and only when the text does not
 * already show that URL.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.Date;
import com.atlassian.adf.model.node.Emoji;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.model.node.Placeholder;
import com.atlassian.adf.model.node.Status;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.util.DateUtil;

import java.util.List;
import java.util.Locale;

final class InlineEncoder {
    // Mention ids that are written as "@all"/"@here" regardless of the mention style
    private static final List<String> MENTION_GLOBAL_IDS = List.of("all", "here");
    private static final String MENTION_UNKNOWN = "@unknown";

    private final PlainTextConfig config;

    InlineEncoder(PlainTextConfig config) {
        this.config = config;
    }

    void text(PlainTextSink out, Text text) {
        var start = out.text().length();

        out.append(text.text());

        if (config.links() != PlainTextConfig.LinkStyle.TEXT_AND_URL) {
            return;
        }

        EncoderSupport.appendLinkUrl(out, config, EncoderSupport.linkOf(text), start);
    }

    void mention(PlainTextSink out, Mention mention) {
        var id = mention.id();
        var name = mention.text().orElse(null);

        if (MENTION_GLOBAL_IDS.contains(id)) {
            out.append('@').append(id);
        } else if (name == null || name.isEmpty() || (config.mentions() == PlainTextConfig.MentionStyle.ID_ONLY)) {
            if (config.mentions() != PlainTextConfig.MentionStyle.UNKNOWN_WHEN_NAMELESS) {
                out.append('@').append('[').append(id).append(']');
            } else {
                out.append(MENTION_UNKNOWN);
            }
        } else {
            out.append(name);

            if (config.mentions() == PlainTextConfig.MentionStyle.NAME_AND_ID) {
                out.append(' ').append('(').append(id).append(')');
            }
        }
    }

    /**
     * The emoji's text is preferred; the short name is written only when no text is present.
     */
    void emoji(PlainTextSink out, Emoji emoji) {
        out.append(emoji.text().orElse(emoji.shortName()));
    }

    void date(PlainTextSink out, Date date) {
        out.append(DateUtil.timestampToIsoFormat(date.timestamp()));
    }

    void status(PlainTextSink out, Status status) {
        // Status text is written upper-cased between brackets
        out.append("[ ").append(status.text().toUpperCase(Locale.ROOT)).append(" ]");
    }

    void placeholder(PlainTextSink out, Placeholder placeholder) {
        out.append(placeholder.text());
    }
}
