/*
 * Maps a commonmark Text node to an ADF text node.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;

import java.util.Optional;

import org.commonmark.node.Text;

class TextMapper {

  static Optional<Node> map(final Text text) {
    final String literal = text.getLiteral();
    // A null or empty literal yields an empty Optional instead of a node.
    return literal != null && !literal.isEmpty() ? Optional.of(com.atlassian.adf.model.node.Text.text(literal)) : Optional.empty();
  }
}
