/*
 * Common contract for extension nodes: an extension key and type, an optional local id, optional
 * text and an optional parameter map, plus marks through Marked. Each setter returns the self type
 * N so calls can be chained, and copy returns N as well.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.node.Node;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Represents unified behaviour for extension {@code Node}s.
 */
public interface ExtensionNode<N extends ExtensionNode<N, M>, M extends Mark>
        extends LocalIdOptional<N>, Marked<N, M>, Node {
    @Override
    N copy();

    String extensionKey();

    N extensionKey(String extensionKey);

    String extensionType();

    N extensionType(String extensionType);

    @Override
    Optional<String> localId();

    @Override
    N localId(@Nullable String localId);

    /**
     * When this is present, plain-text encoding writes it; otherwise it writes a label chosen by
     * the extension style.
     */
    Optional<String> text();

    N text(@Nullable String text);

    Optional<Map<String, ?>> parameters();

    N parameters(@Nullable Map<String, ?> parameters);
}
