package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.node.type.BlockTaskItemContent;
import com.atlassian.adf.model.node.type.TaskListContent;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;

/**
 * A task item whose content is blocks (paragraphs and extensions) rather than inline nodes.
 */
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class BlockTaskItem extends AbstractContentNode<BlockTaskItem, BlockTaskItemContent> implements TaskListContent {
  static final Factory<BlockTaskItem> FACTORY = new Factory<>("blockTaskItem", BlockTaskItem.class, BlockTaskItem::parse);

  /**
   * Required and final; only state can change after construction.
   */
  private final String localId;
  private State state;

  private BlockTaskItem(String localId, State state) {
    this.localId = Objects.requireNonNull(localId, "localId");
    this.state = Objects.requireNonNull(state, "state");
  }

  public static BlockTaskItem todo(String localId) {
    return new BlockTaskItem(localId, State.TODO);
  }

  public static BlockTaskItem done(String localId) {
    return new BlockTaskItem(localId, State.DONE);
  }

  public String localId() {
    return localId;
  }

  /**
   * The setter rejects null, just as the constructor does, so state is never null.
   */
  public BlockTaskItem state(State state) {
    this.state = Objects.requireNonNull(state, "state");
    return this;
  }

  public State state() {
    return state;
  }

  @Override
  public Class<BlockTaskItemContent> contentClass() {
    return BlockTaskItemContent.class;
  }

  @Override
  public BlockTaskItem copy() {
    return parse(toMap());
  }

  @Override
  public String elementType() {
    return "blockTaskItem";
  }

  @Override
  public Map<String, ?> toMap() {
    // Throws on an empty item before writing anything, so an empty item can be neither serialised
    // nor copied.
    requireNotEmpty();
    return mapWithType()
        .let(this::addContent)
        .add("attrs", FieldMap.map()
            .add("localId", localId)
            .add("state", state.name()));
  }

  @Override
  protected boolean contentNodeEquals(BlockTaskItem other) {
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

  @Override
  protected void contentNodeValidate() {
    requireNotEmpty();
  }

  private static BlockTaskItem parse(Map<String, ?> map) {
    ParserSupport.checkType(map, "blockTaskItem");
    // Both attributes are required, so a missing localId or state throws before any node is built.
    String localId = ParserSupport.getAttrOrThrow(map, "localId", String.class);
    State state = State.PARSER.parse(ParserSupport.getAttrOrThrow(map, "state", String.class));
    // Content is parsed onto the new node and must be present, matching the check in toMap.
    return new BlockTaskItem(localId, state).parseRequiredContent(map, BlockTaskItemContent.class);
  }

  public enum State {
    TODO,
    DONE;

    /**
     * Keyed on State::name, so it matches the strings that toMap writes.
     */
    static final EnumParser<State> PARSER = new EnumParser<>(State.class, State::name);
  }
}
