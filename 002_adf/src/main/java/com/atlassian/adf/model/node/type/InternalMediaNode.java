/*
 * Contract for nodes that refer to media by id, collection and an optional occurrence key, with
 * checks for the file, link and image kinds. Each setter returns the node so calls can be chained.
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Marks {@link Node}s that point to internal media.
 */
public interface InternalMediaNode extends Node {
    @Override
    InternalMediaNode copy();

    String id();

    InternalMediaNode id(String id);

    String collection();

    InternalMediaNode collection(@Nullable String collection);

    Optional<String> occurrenceKey();

    InternalMediaNode occurrenceKey(@Nullable String occurrenceKey);

    boolean isFile();

    @Deprecated
    boolean isLink();

    boolean isImage();
}
