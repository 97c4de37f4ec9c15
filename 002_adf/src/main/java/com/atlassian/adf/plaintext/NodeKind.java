/*
 * Classifies a node by its runtime class. It scans the constants in declaration order and takes
 * the first whose type is the class or one of its supertypes, with OTHER (Node) last as the
 * catch-all. Results are cached per class in a ClassValue, so each class is scanned once. Text and
 * Paragraph are matched by exact class before the cache is consulted. Because the first match
 * wins, reordering constants changes the result for any class that is assignable to more than one
 * listed type.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.BlockCard;
import com.atlassian.adf.model.node.BlockTaskItem;
import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.BodiedExtension;
import com.atlassian.adf.model.node.BodiedRule;
import com.atlassian.adf.model.node.BodiedSyncBlock;
import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.Caption;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Date;
import com.atlassian.adf.model.node.DecisionItem;
import com.atlassian.adf.model.node.DecisionList;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.EmbedCard;
import com.atlassian.adf.model.node.Emoji;
import com.atlassian.adf.model.node.Expand;
import com.atlassian.adf.model.node.Extension;
import com.atlassian.adf.model.node.ExtensionFrame;
import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.InlineCard;
import com.atlassian.adf.model.node.InlineExtension;
import com.atlassian.adf.model.node.LayoutColumn;
import com.atlassian.adf.model.node.LayoutSection;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaGroup;
import com.atlassian.adf.model.node.MediaInline;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.model.node.MultiBodiedExtension;
import com.atlassian.adf.model.node.NestedExpand;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.OrderedList;
import com.atlassian.adf.model.node.Panel;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Placeholder;
import com.atlassian.adf.model.node.Rule;
import com.atlassian.adf.model.node.Status;
import com.atlassian.adf.model.node.SyncBlock;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.TaskItem;
import com.atlassian.adf.model.node.TaskList;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.unsupported.UnsupportedNode;

/** Node types in the order they are matched; the first assignable type wins. */
enum NodeKind {
  /**
   * UNSUPPORTED is tried first, so any class assignable to UnsupportedNode maps here even if it
   * also matches a later type.
   */
  UNSUPPORTED(UnsupportedNode.class),

  DOC(Doc.class), PARAGRAPH(Paragraph.class), HEADING(Heading.class), CAPTION(Caption.class),
  CODE_BLOCK(CodeBlock.class), BLOCKQUOTE(Blockquote.class),
  PANEL(Panel.class), EXPAND(Expand.class), NESTED_EXPAND(NestedExpand.class),
  LAYOUT_SECTION(LayoutSection.class), LAYOUT_COLUMN(LayoutColumn.class),
  BODIED_RULE(BodiedRule.class), BODIED_SYNC_BLOCK(BodiedSyncBlock.class),
  EXTENSION_FRAME(ExtensionFrame.class),
  BULLET_LIST(BulletList.class), ORDERED_LIST(OrderedList.class), LIST_ITEM(ListItem.class),
  TASK_LIST(TaskList.class), TASK_ITEM(TaskItem.class), BLOCK_TASK_ITEM(BlockTaskItem.class),
  DECISION_LIST(DecisionList.class), DECISION_ITEM(DecisionItem.class),
  TABLE(Table.class), TABLE_ROW(TableRow.class), TABLE_CELL(TableCell.class),
    TABLE_HEADER(TableHeader.class),

  TEXT(Text.class),
  HARD_BREAK(HardBreak.class),
  MENTION(Mention.class), EMOJI(Emoji.class), DATE(Date.class), STATUS(Status.class),
    PLACEHOLDER(Placeholder.class),
  INLINE_CARD(InlineCard.class), BLOCK_CARD(BlockCard.class), EMBED_CARD(EmbedCard.class),
  RULE(Rule.class),
  /**
   * MEDIA comes after MEDIA_SINGLE, MEDIA_GROUP and MEDIA_INLINE, so a class assignable to one of
   * those and to Media takes the earlier kind.
   */
  MEDIA_SINGLE(MediaSingle.class), MEDIA_GROUP(MediaGroup.class), MEDIA_INLINE(MediaInline.class),
    MEDIA(Media.class),
  EXTENSION(Extension.class), INLINE_EXTENSION(InlineExtension.class),
  BODIED_EXTENSION(BodiedExtension.class), MULTI_BODIED_EXTENSION(MultiBodiedExtension.class),
  SYNC_BLOCK(SyncBlock.class),

  // Fallback for any other node:
  OTHER(Node.class);

  /**
   * ClassValue computes each class's kind lazily and keeps it per class. The answer depends only
   * on the class and the fixed constant order, so caching it does not change any result.
   */
  private static final ClassValue<NodeKind> BY_CLASS = new ClassValue<NodeKind>() {
    @Override protected NodeKind computeValue(Class<?> type) {
      // values() yields the constants in declaration order with OTHER last. Because every node
      // class is assignable to Node, the loop itself reaches OTHER for node classes that nothing
      // earlier matched.
      for (NodeKind kind : values()) {
        if (kind.type.isAssignableFrom(type)) {
          return kind;
        }
      }
      return OTHER;
    }
  };

  /**
   * The type a constant matches, as the class itself or any subtype of it.
   */
  private final Class<? extends Node> type;

  NodeKind(Class<? extends Node> type) { this.type = type; }

  static NodeKind of(Node node) {
    // A null node throws NullPointerException here.
    Class<?> type = node.getClass();
    // Only the exact Text and Paragraph classes take this shortcut, and their subclasses go
    // through the cached scan instead.
    if (type == Text.class) return TEXT;
    if (type == Paragraph.class) return PARAGRAPH;
    return BY_CLASS.get(type);
  }
}
