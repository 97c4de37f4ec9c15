/*
 * Models a "decisionItem" node whose localId and state are fixed at construction, while inline
 * content can still be added. decisionItem(localId) gives the state "DECIDED", and the
 * two-argument form takes any non-null state. toMap always writes both attrs next to any content,
 * and parse requires both before reading optional inline content, so a copy made through the map
 * keeps id, state and content.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;

/**
 * An item of a {@link DecisionList}: inline content with a local id and a state such as "DECIDED".
 */
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class DecisionItem extends AbstractContentNode<DecisionItem, InlineContent> {
  static final Factory<DecisionItem> FACTORY = new Factory<>("decisionItem", DecisionItem.class, DecisionItem::parse);

  /**
   * Final and checked for null in the constructor, so every instance has a local id that never
   * changes.
   */
  private final String localId;
  /**
   * Final and never null; any string passes, "DECIDED" being only the one-argument default.
   */
  private final String state;

  private DecisionItem(String localId, String state) {
    this.localId = Objects.requireNonNull(localId, "localId");
    this.state = Objects.requireNonNull(state, "state");
  }

  public static DecisionItem decisionItem(String localId) {
    // Defaults the state to "DECIDED" when the caller gives only the id.
    return new DecisionItem(localId, "DECIDED");
  }

  public static DecisionItem decisionItem(String localId, String state) {
    return new DecisionItem(localId, state);
  }

  public DecisionItem content(String content) {
    // Wraps the string in one Text node and adds it as inline content.
    return content(Text.text(content));
  }

  public String localId() {
    return localId;
  }

  public String state() {
    return state;
  }

  @Override
  public Class<InlineContent> contentClass() {
    return InlineContent.class;
  }

  @Override
  public DecisionItem copy() {
    return parse(toMap());
  }

  @Override
  public String elementType() {
    return "decisionItem";
  }

  @Override
  public Map<String, ?> toMap() {
    // Both attrs are always present, matching the two required attrs that parse reads.
    return mapWithType()
        .let(this::addContentIfPresent)
        .add("attrs", FieldMap.map()
            .add("localId", localId)
            .add("state", state));
  }

  @Override
  protected boolean contentNodeEquals(DecisionItem other) {
    return localId.equals(other.localId) && state.equals(other.state);
  }

  @Override
  protected int contentNodeHashCode() {
    return Objects.hash(localId, state);
  }

  @Override
  protected void appendContentNodeFields(ToStringHelper buf) {
    buf.appendField("localId", localId);
    buf.appendField("state", state);
  }

  private static DecisionItem parse(Map<String, ?> map) {
    ParserSupport.checkType(map, "decisionItem");
    // Both attrs are required: a map missing either makes parse throw before any content is read.
    String localId = ParserSupport.getAttrOrThrow(map, "localId", String.class);
    String state = ParserSupport.getAttrOrThrow(map, "state", String.class);
    // Content is optional, so an item with no content parses without error.
    return new DecisionItem(localId, state).parseOptionalContent(map, InlineContent.class);
  }
}
