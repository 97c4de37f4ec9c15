/*
 * Models a table row whose children are restricted to TableRowContent. The tr and tableRow
 * factories create an empty row and add content through the inherited setters. toMap writes only
 * the type and the content, and parse reads them back. copy chains the two. Plain-text output
 * frames the children's text with pipe characters.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.node.type.TableRowContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Represents a row within a {@link Table}.
 * @see Table
 */
@Documentation(
    state = Documentation.State.REVIEWED,
    date = "2023-07-26"
)
public class TableRow extends AbstractContentNode<TableRow, TableRowContent> {
  /**
   * Connects the "tableRow" type name to this class and its parse method.
   */
  static Factory<TableRow> FACTORY = new Factory<>("tableRow", TableRow.class, TableRow::parse);

  private TableRow() {}

  public static TableRow tr() {
    return new TableRow();
  }

  public static TableRow tr(TableRowContent content) {
    return tr().content(content);
  }

  public static TableRow tr(TableRowContent... content) {
    return tr().content(content);
  }

  public static TableRow tr(Iterable<? extends TableRowContent> content) {
    return tr().content(content);
  }

  public static TableRow tr(Stream<? extends TableRowContent> content) {
    return tr().content(content);
  }

  /**
   * Calls the constructor directly instead of going through tr(); the result is the same empty
   * row.
   */
  public static TableRow tableRow() {
    return new TableRow();
  }

  public static TableRow tableRow(TableRowContent content) {
    return tr().content(content);
  }

  public static TableRow tableRow(TableRowContent... content) {
    return tr().content(content);
  }

  public static TableRow tableRow(Iterable<? extends TableRowContent> content) {
    return tr().content(content);
  }

  public static TableRow tableRow(Stream<? extends TableRowContent> content) {
    return tr().content(content);
  }

  @Override
  public Class<TableRowContent> contentClass() {
    // Tells the content base class which child type a row accepts.
    return TableRowContent.class;
  }

  @Override
  public TableRow copy() {
    return parse(toMap());
  }

  @Override
  public String elementType() {
    return "tableRow";
  }

  /**
   * Get a map representation of this object
   * @return a map containing the properties of this object
   */
  @Override
  public Map<String, ?> toMap() {
    // A row has no attributes, so its map is just the type and the content list.
    return mapWithType().let(this::addContent);
  }

  private static TableRow parse(Map<String, ?> map) {
    ParserSupport.checkType(map, "tableRow");
    // Uses the base class's allow-empty variant, whereas the task list parser uses
    // parseRequiredContent, so the two differ in how they treat an empty content list.
    return tr().parseRequiredContentAllowEmpty(map, TableRowContent.class);
  }

  @Override
  public void appendPlainText(StringBuilder sb) {
    // For a row whose cells render as a and b, the cells are joined with '|' and wrapped by these
    // two appends, giving |a|b|.
    sb.append('|');
    appendPlainTextContentJoinedWith('|', sb);
    sb.append('|');
  }
}
