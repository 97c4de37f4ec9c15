package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.Node;

/**
 * Appends plain-text fragments of node children.
 */
@FunctionalInterface
interface NodeEncoder {

  /** Appends a {@code node} of any type. */
  void append(PlainTextSink out, Node node);

  /** Appends a block child; by default the same as {@link #append}. */
  default void appendBlockChild(PlainTextSink out, Node node) {
    // Implementations may override this to treat block children differently from other nodes.
    append(out, node);
  }

  /** Appends an inline child; by default the same as {@link #append}. */
  default void appendInlineChild(PlainTextSink out, Node node) {
    append(out, node);
  }
}
