/*
 * Encodes container nodes by passing their children back to the shared NodeEncoder through
 * EncoderSupport, as blocks, lines or an inline run. Expands can write their title ahead of the
 * body, with the body on its own line. Blockquotes start with a "> " marker, and the blockquote
 * style decides whether later lines are quoted too.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.ContentNode;

import java.util.List;
import java.util.Optional;

final class ContainerEncoder {
    private final PlainTextConfig config;
    private final NodeEncoder encoder;

    ContainerEncoder(PlainTextConfig config, NodeEncoder encoder) {
        this.config = config;
        this.encoder = encoder;
    }

    void blocks(PlainTextSink out, ContentNode<?, ?> node) {
        EncoderSupport.appendBlocks(out, (List<? extends Node>) node.content(), encoder, config.blankLines());
    }

    void expand(PlainTextSink out, ContentNode<?, ?> node, Optional<String> title) {
        // A heading is written only under TITLE_AND_CONTENT with a non-blank title; in every other
        // case the body is encoded as plain blocks.
        var heading = config.expands() == PlainTextConfig.ExpandStyle.TITLE_AND_CONTENT
                ? title.filter(value -> !value.isBlank()).orElse(null)
                : null;

        if (heading == null) {
            blocks(out, node);

            return;
        }

        out.append(heading);

        // Records where the body starts so onItsOwnLine can leave exactly one newline between
        // title and body, or remove the newlines of a body that wrote only newlines.
        var mark = out.text().length();

        blocks(out, node);
        EncoderSupport.onItsOwnLine(out, mark);
    }

    void lines(PlainTextSink out, ContentNode<?, ?> node) {
        EncoderSupport.appendLines(out, (List<? extends Node>) node.content(), encoder, config.blankLines());
    }

    void inline(PlainTextSink out, ContentNode<?, ?> node) {
        EncoderSupport.appendInline(out, (List<? extends Node>) node.content(), config, encoder);
    }

    void blockquote(PlainTextSink out, Blockquote blockquote) {
        out.append("> ");

        // SEPARATED encodes the children as blocks and then quotes each following line with "> ".
        // An empty line gets ">", so "a\n\nb" becomes "> a\n>\n> b".
        if (config.blockquotes() == PlainTextConfig.BlockquoteStyle.SEPARATED) {
            var start = out.text().length();

            EncoderSupport.appendBlocks(out, blockquote.content(), encoder, config.blankLines());
            EncoderSupport.prefixLines(out.text(), start, "> ");

            return;
        }

        // Other styles write the children back to back after the single leading marker, with no
        // separator between them.
        List<? extends Node> content = blockquote.content();

        for (int i = 0; i < content.size(); i++) {
            encoder.appendBlockChild(out, content.get(i));
        }
    }
}
