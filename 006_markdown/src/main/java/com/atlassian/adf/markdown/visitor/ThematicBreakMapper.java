/*
 * Maps each commonmark thematic break to an ADF horizontal rule without reading the break node
 * itself.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Rule;

import org.commonmark.node.ThematicBreak;

class ThematicBreakMapper {

  static Node map(final ThematicBreak thematicBreak) {
    return Rule.hr();
  }
}
