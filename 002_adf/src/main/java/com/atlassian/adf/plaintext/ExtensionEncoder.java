/*
 * Encodes extension nodes and sync blocks as plain text according to the configured styles. An
 * extension writes nothing, a "[elementType:extensionKey]" placeholder, or its own text, falling
 * back to a style-based label when it has no text. Unless the style is NODE_TYPE or the body is
 * null, its body children then follow as blocks on their own line.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.SyncBlock;
import com.atlassian.adf.model.node.type.ExtensionNode;
import com.atlassian.adf.model.node.unsupported.UnsupportedNode;

import java.util.List;

import javax.annotation.Nullable;

final class ExtensionEncoder {
    private static final String SYNC_BLOCK_PLACEHOLDER = "[syncBlock]";

    private final PlainTextConfig config;
    private final NodeEncoder encoder;

    ExtensionEncoder(PlainTextConfig config, NodeEncoder encoder) {
        this.config = config;
        this.encoder = encoder;
    }

    void extension(PlainTextSink out, ExtensionNode<?, ?> extension, @Nullable List<? extends Node> body) {
        var style = config.extensions();

        if (style == PlainTextConfig.ExtensionStyle.OMIT) {
            return;
        }

        if (style == PlainTextConfig.ExtensionStyle.PLACEHOLDER_ONLY) {
            out.append(typeAndKey(extension));

            return;
        }

        // An extension's own text always takes precedence over the style label, including under
        // NODE_TYPE.
        var text = extension.text().orElse(null);

        if (text == null) {
            text = label(style, extension);
        }

        out.append(text);

        // NODE_TYPE and a null body both stop after the label, so no body is written.
        if (style == PlainTextConfig.ExtensionStyle.NODE_TYPE || body == null) {
            return;
        }

        // Records where the body starts so onItsOwnLine can put it on its own line, or remove it
        // when it wrote only newlines.
        var mark = out.text().length();

        EncoderSupport.appendBlocks(out, body, encoder, config.blankLines());
        EncoderSupport.onItsOwnLine(out, mark);

        if (text.isEmpty() && out.text().length() > mark) {
            // Nothing precedes the body, so drop the line break put before it
            out.text().deleteCharAt(mark);
        }
    }

    /**
     * Only PLACEHOLDER and RESOURCE_ID write anything; for example, resource id r1 gives "[r1]".
     */
    void syncBlock(PlainTextSink out, SyncBlock syncBlock) {
        switch (config.syncBlocks()) {
            case PLACEHOLDER -> out.append(SYNC_BLOCK_PLACEHOLDER);
            case RESOURCE_ID -> out.append('[').append(syncBlock.resourceId()).append(']');
            default -> {
            }
        }
    }

    /**
     * Called from extension only for TEXT_ONLY, KEY_AND_CONTENT and NODE_TYPE, because OMIT and
     * PLACEHOLDER_ONLY return earlier. The switch names every constant, so it needs no default.
     */
    private static String label(PlainTextConfig.ExtensionStyle style, ExtensionNode<?, ?> extension) {
        return switch (style) {
            case OMIT, TEXT_ONLY -> "";
            case PLACEHOLDER_ONLY, KEY_AND_CONTENT -> typeAndKey(extension);
            case NODE_TYPE -> UnsupportedNode.plainTextFallback(extension);
        };
    }

    private static String typeAndKey(ExtensionNode<?, ?> extension) {
        return "[" + extension.elementType() + ":" + extension.extensionKey() + "]";
    }
}
