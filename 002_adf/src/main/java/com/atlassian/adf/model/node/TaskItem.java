package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.model.node.type.TaskListContent;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class TaskItem extends AbstractContentNode<TaskItem, InlineContent> implements TaskListContent {
  private static final String PREFIX_DONE = "[x] ";
  /**
   * Prefixes for plain text. A done item with text "buy milk" renders as "[x] buy milk" and an
   * open one as "[] buy milk".
   */
  private static final String PREFIX_TODO = "[] ";

  static final Factory<TaskItem> FACTORY = new Factory<>(
    "taskItem",
    TaskItem.class,
    TaskItem::parse
  );

  private String localId;
  private State state;

  /**
   * localId and state are never null from here on, since the setters and builders check as well.
   * equals, hashCode and toMap rely on that.
   */
  private TaskItem(String localId, State state) {
    this.localId = Objects.requireNonNull(localId, "localId");
    this.state = Objects.requireNonNull(state, "state");
  }

  /**
   * A UUID is kept in its string form, so it compares equal to the same ID given as a string.
   */
  private TaskItem(UUID localId, State state) {
    this(Objects.requireNonNull(localId, "localId").toString(), state);
  }

  /**
   * Starts building a new TaskItem; the local ID and the state must still be supplied.
   */
  public static Partial.NeedsLocalIdAndState taskItem() {
    // Staged builder. localId and state may be given in either order, and a TaskItem only exists
    // once both are known.
    return new Partial.NeedsLocalIdAndState();
  }

  public static TaskItem todo(String localId) {
    return new TaskItem(localId, State.TODO);
  }

  public static TaskItem done(String localId) {
    return new TaskItem(localId, State.DONE);
  }

  public static TaskItem todo(UUID localId) {
    return new TaskItem(localId, State.TODO);
  }

  public static TaskItem done(UUID localId) {
    return new TaskItem(localId, State.DONE);
  }

  /**
   * Sets the content for this task item.
   *
   * @param content the content for this task item
   * @return this {@link TaskItem}
   */
  public TaskItem content(String content) {
    return content(Text.text(content));
  }

  /**
   * Sets the content for this task item.
   *
   * @param content the content for this task item
   * @return this {@link TaskItem}
   */
  public TaskItem content(String... content) {
    return content(Text.text(content));
  }

  /**
   * Set the identifier of the task item. Must not be null.
   *
   * @param localId the ID for the task item
   * @return this {@code TaskItem}
   */
  public TaskItem localId(String localId) {
    this.localId = Objects.requireNonNull(localId, "localId");
    return this;
  }

  /**
   * Get the task item's identifier.
   *
   * @return the task item's identifier
   */
  public String localId() {
    return localId;
  }

  /**
   * Change the task item's status between 'TODO' and 'DONE'. Must not be null.
   *
   * @param state the new state
   * @return this {@code TaskItem}
   */
  public TaskItem state(State state) {
    this.state = Objects.requireNonNull(state, "state");
    return this;
  }

  /**
   * Get the current state for the task item.
   *
   * @return the task item's state
   */
  public State state() {
    return state;
  }

  /**
   * Mark the task item 'TODO'.
   *
   * @return this {@code TaskItem}
   */
  public TaskItem todo() {
    return state(State.TODO);
  }

  /**
   * Mark the task item 'DONE'.
   *
   * @return this {@code TaskItem}
   */
  public TaskItem done() {
    return state(State.DONE);
  }

  @Override
  public Class<InlineContent> contentClass() {
    return InlineContent.class;
  }

  @Override
  public TaskItem copy() {
    return parse(toMap());
  }

  @Override
  public String elementType() {
    return "taskItem";
  }

  /**
   * Get a map representation of this object
   *
   * @return a map containing the properties of this object
   */
  @Override
  public Map<String, ?> toMap() {
    return mapWithType()
        .let(this::addContentIfPresent)
        .add("attrs", FieldMap.map()
            .add("localId", localId)
            .add("state", state.name())
        );
  }

  @Override
  protected boolean contentNodeEquals(TaskItem other) {
    // Adds localId and state to whatever the base class compares.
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

  public static TaskItem parse(Map<String, ?> map) {
    // Both attributes are mandatory: a missing one throws, and a non-string value fails the cast.
    // Content, by contrast, is optional.
    String localId = (String) ParserSupport.getAttrOrThrow(map, "localId");
    State state = State.PARSER.parse((String) ParserSupport.getAttrOrThrow(map, "state"));

    return new TaskItem(localId, state).parseOptionalContent(map, InlineContent.class);
  }

  @Override
  public void appendPlainText(StringBuilder sb) {
    String prefix = (state == State.DONE) ? PREFIX_DONE : PREFIX_TODO;
    sb.append(prefix);
    appendPlainTextInlineContent(sb);
  }

  public enum State {
    TODO,
    DONE;

    /**
     * Maps each constant's name to the constant, matching the names toMap writes.
     */
    static final EnumParser<State> PARSER = new EnumParser<>(State.class, State::name);
  }

  public interface Partial {

    class NeedsState {
      private final String localId;

      NeedsState(String localId) {
        this.localId = Objects.requireNonNull(localId, "localId");
      }

      public TaskItem state(String state) {
        // Checked here so that a null fails naming "state" before the parser sees it.
        Objects.requireNonNull(state, "state");
        return state(State.PARSER.parse(state));
      }

      public TaskItem state(State state) {
        Objects.requireNonNull(state, "state");
        return new TaskItem(localId, state);
      }

      public TaskItem todo() {
        return state(State.TODO);
      }

      public TaskItem done() {
        return state(State.DONE);
      }
    }

    class NeedsLocalId {

      private final State state;

      NeedsLocalId(State state) {
        this.state = Objects.requireNonNull(state, "state");
      }

      public TaskItem localId(String localId) {
        return new TaskItem(localId, state);
      }

      public TaskItem localId(UUID localId) {
        return localId(Objects.requireNonNull(localId, "localId").toString());
      }

    }

    class NeedsLocalIdAndState {
      NeedsLocalIdAndState() {
        // no op
      }

      public NeedsState localId(String localId) {
        return new NeedsState(localId);
      }

      public NeedsState localId(UUID localId) {
        return localId(Objects.requireNonNull(localId, "localId").toString());
      }

      public NeedsLocalId state(String state) {
        return state(State.PARSER.parse(state));
      }

      public NeedsLocalId state(State state) {
        return new NeedsLocalId(state);
      }

      public NeedsLocalId todo() {
        return state(State.TODO);
      }

      public NeedsLocalId done() {
        return state(State.DONE);
      }
    }
  }
}
