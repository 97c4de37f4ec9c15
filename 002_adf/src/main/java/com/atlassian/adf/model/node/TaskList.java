/*
 * Models a task list: a node with a required string localId and an ordered list of TaskListContent
 * children, which may include task items and other task lists. Factories accept the id as a String
 * or a UUID, and a UUID is stored as its string form. One rule is enforced in two places: a nested
 * task list may not be the first child. It is checked while appending and again during whole-node
 * validation. toMap refuses an empty list, and copy serialises through toMap and parses the map
 * back, so copying an empty list fails as well.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.ex.node.TaskListException;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.model.node.type.TaskListContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * The implemented interfaces decide which parents accept a task list. Because TaskListContent is
 * among them, a task list can nest inside another one, which the first-child rule below restricts.
 */
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class TaskList extends AbstractContentNode<TaskList, TaskListContent>
    implements
      DocContent,
      LayoutColumnContent,
      ListItemContent,
      NestedExpandContent,
      NonNestableBlockContent,
      PanelContent,
      TableCellContent,
      TaskListContent {

  /**
   * Registers the "taskList" name with this class and its parse method.
   */
  static final Factory<TaskList> FACTORY = new Factory<>(
      "taskList",
      TaskList.class,
      TaskList::parse
  );

  /**
   * Never null: the constructor and both setters pass it through requireNonNull, and equals and
   * hashCode depend on that.
   */
  private String localId;

  private TaskList(String localId) {
    this.localId = Objects.requireNonNull(localId, "localId");
  }

  public static TaskList taskList(String localId) {
    return new TaskList(localId);
  }

  public static TaskList taskList(String localId, TaskListContent content) {
    return taskList(localId).content(content);
  }

  public static TaskList taskList(String localId, TaskListContent... content) {
    return taskList(localId).content(content);
  }

  public static TaskList taskList(String localId, Iterable<? extends TaskListContent> content) {
    return taskList(localId).content(content);
  }

  public static TaskList taskList(String localId, Stream<? extends TaskListContent> content) {
    return taskList(localId).content(content);
  }

  public static TaskList taskList(UUID localId) {
    // The UUID is converted to its string form, so passing a UUID or the same value already as a
    // string stores the same localId.
    return taskList(Objects.requireNonNull(localId, "localId").toString());
  }

  public static TaskList taskList(UUID localId, TaskListContent content) {
    return taskList(localId).content(content);
  }

  public static TaskList taskList(UUID localId, TaskListContent... content) {
    return taskList(localId).content(content);
  }

  public static TaskList taskList(UUID localId, Iterable<? extends TaskListContent> content) {
    return taskList(localId).content(content);
  }

  public static TaskList taskList(UUID localId, Stream<? extends TaskListContent> content) {
    return taskList(localId).content(content);
  }

  /**
   * Set the identifier of the task list. Must not be null.
   *
   * @param localId the item's localId
   * @return this {@code TaskList}
   */
  public TaskList localId(String localId) {
    this.localId = Objects.requireNonNull(localId, "localId");
    return this;
  }

  /**
   * Set the identifier of the task list. Must not be null.
   *
   * @param localId the item's localId
   * @return this {@code TaskList}
   */
  public TaskList localId(UUID localId) {
    return localId(Objects.requireNonNull(localId, "localId").toString());
  }

  /**
   * Get the task list's identifier.
   *
   * @return the task list's identifier
   */
  public String localId() {
    return localId;
  }

  @Override
  public Class<TaskListContent> contentClass() {
    return TaskListContent.class;
  }

  @Override
  public TaskList copy() {
    return parse(toMap());
  }

  @Override
  public String elementType() {
    return "taskList";
  }

  /**
   * Get a map representation of this object.
   *
   * @return a map containing the properties of this object
   */
  @Override
  public Map<String, ?> toMap() {
    // An empty list is refused before the map is built; since copy starts with toMap, copying an
    // empty list fails here too.
    requireNotEmpty();
    return mapWithType()
        .let(this::addContent)
        .add("attrs", FieldMap.map("localId", localId));
  }

  @Override
  protected boolean contentNodeEquals(TaskList other) {
    // Only the localId is compared at this level, and contentNodeHashCode hashes the same field,
    // keeping the two consistent.
    return localId.equals(other.localId);
  }

  @Override
  protected int contentNodeHashCode() {
    return localId.hashCode();
  }

  @Override
  protected void appendContentNodeFields(ToStringHelper buf) {
    buf.appendField("localId", localId);
  }

  /**
   * The first content item of a task list must not be a nested task list.
   * {@link TaskListException.CannotUseNestedTaskListAsFirstContentItem}
   */
  private void validateFirstContentItemIsNotAList() {
    // Guarantees that get(0) below has an element to read, so an empty list fails here instead of
    // raising an index error.
    requireNotEmpty();
    TaskListContent firstContentItem = content.get(0);

    // Only the first child is checked. For example, [item, list] passes, while [list, item]
    // throws.
    if (firstContentItem instanceof TaskList) {
      throw new TaskListException.CannotUseNestedTaskListAsFirstContentItem();
    }
  }

  @Override
  protected void validateContentNodeForAppend(TaskListContent node) {
    // An empty content list means the incoming node would become the first child. A task list is
    // refused only in that case, and appending one after an item is allowed. The rule runs before
    // the base class's own checks.
    if (content.isEmpty() && (node instanceof TaskList)) {
      throw new TaskListException.CannotUseNestedTaskListAsFirstContentItem();
    }
    super.validateContentNodeForAppend(node);
  }

  @Override
  protected void contentNodeValidate() {
    // Applies the first-child rule to the node as a whole, so an empty list also fails here
    // through requireNotEmpty.
    validateFirstContentItemIsNotAList();
  }

  private static TaskList parse(Map<String, ?> map) {
    ParserSupport.checkType(map, "taskList");
    // localId must be present and be a String, and content is read through parseRequiredContent,
    // restricted to TaskListContent.
    return taskList(ParserSupport.getAttrOrThrow(map, "localId", String.class))
      .parseRequiredContent(map, TaskListContent.class);
  }
}
