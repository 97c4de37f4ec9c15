/*
 * Renders bullet lists, ordered lists, list items, task items and decision items as plain text
 * into a PlainTextSink, and hands nested content back to the shared NodeEncoder. Each list item is
 * written after its marker. When the list style is INDENTED, the item's text from the recorded
 * start offset is prefixed with spaces as wide as the marker. Task and decision items get a fixed
 * prefix before their inline content.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.BlockTaskItem;
import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.DecisionItem;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.OrderedList;
import com.atlassian.adf.model.node.TaskItem;

import java.util.List;

/**
 * Plain-text encoding of list and task/decision-item nodes.
 */
final class ListEncoder {

  private static final String TASK_DONE = "[x] ";
  private static final String TASK_TODO = "[] ";
  private static final String DECISION = "<> ";

  private final PlainTextConfig config;
  private final NodeEncoder encoder;

  ListEncoder(PlainTextConfig config, NodeEncoder encoder) {
    this.config = config;
    this.encoder = encoder;
  }

  void bulletList(PlainTextSink out, BulletList list) {
    List<? extends Node> items = list.content();
    for (int i = 0; i < items.size(); i++) {
      // Only items after the first start with a newline, so no newline follows the last item and
      // an empty list writes nothing.
      out.append(i == 0 ? "* " : "\n* ");
      // The start offset is taken after the marker, so indentation covers the item's text and not
      // the bullet.
      int start = out.text().length();
      item(out, items.get(i));
      indent(out, start, 2); // Length of the bullet prefix.
    }
  }

  void orderedList(PlainTextSink out, OrderedList list) {
    List<? extends Node> items = list.content();
    // Without an explicit order, numbering starts at 1. With order 3, three items get "3. ", "4. "
    // and "5. ".
    int first = list.order().orElse(1);
    for (int i = 0; i < items.size(); i++) {
      if (i > 0) {
        out.append('\n');
      }
      int marker = out.text().length();
      out.append(first + i).append(". ");
      int start = out.text().length();
      item(out, items.get(i));
      // The width is the measured marker length, so it grows with the number. "9. " is 3
      // characters and indents by 3, while "10. " is 4 and indents by 4.
      indent(out, start, start - marker); // Length of the number prefix.
    }
  }

  private void indent(PlainTextSink out, int start, int width) {
    // With any other list style, the item text is left as written.
    if (config.lists() == PlainTextConfig.ListStyle.INDENTED) {
      EncoderSupport.prefixLines(out.text(), start, " ".repeat(width));
    }
  }

  /** List items go through {@link #listItem}; any other node is appended as is. */
  private void item(PlainTextSink out, Node node) {
    if (node instanceof ListItem item) {
      listItem(out, item);
    } else {
      encoder.append(out, node);
    }
  }

  void listItem(PlainTextSink out, ListItem item) {
    EncoderSupport.appendLines(out, item.content(), encoder, config.blankLines());
  }

  void taskItem(PlainTextSink out, TaskItem item) {
    // Any state other than DONE gets the to-do prefix.
    out.append(item.state() == TaskItem.State.DONE ? TASK_DONE : TASK_TODO);
    EncoderSupport.appendInline(out, item.content(), config, encoder);
  }

  void blockTaskItem(PlainTextSink out, BlockTaskItem item) {
    out.append(item.state() == BlockTaskItem.State.DONE ? TASK_DONE : TASK_TODO);
    EncoderSupport.appendInline(out, item.content(), config, encoder);
  }

  void decisionItem(PlainTextSink out, DecisionItem item) {
    out.append(DECISION);
    EncoderSupport.appendInline(out, item.content(), config, encoder);
  }
}
