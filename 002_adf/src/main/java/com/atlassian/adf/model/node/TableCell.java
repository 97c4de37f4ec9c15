/*
 * Models a table cell that is not a header. Every td and tableCell factory starts from an empty
 * private instance and hands any content to the inherited content setters. parse accepts only maps
 * of type "tableCell" and fills the cell through parseTableNode. copy serialises with toMap and
 * parses the result back.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Represents a cell within a {@link Table} that does not serve as the header for a row or column.
 * @see TableHeader
 */
@Documentation(
    state = Documentation.State.REVIEWED,
    date = "2023-07-26"
)
public class TableCell extends AbstractTableCellNode<TableCell> {
  /**
   * Pairs the type name "tableCell" with this class and its parse method; elementType and parse
   * use the same string.
   */
  static Factory<TableCell> FACTORY = new Factory<>("tableCell", TableCell.class, TableCell::parse);

  /**
   * Private, so cells are made only by the static factories or by parse, and each starts empty.
   */
  private TableCell() {}

  public static TableCell td() {
    return new TableCell();
  }

  /**
   * Only the td form has String overloads; the tableCell aliases take node content only.
   */
  public static TableCell td(String content) {
    return td().content(content);
  }

  public static TableCell td(String... content) {
    return td().content(content);
  }

  public static TableCell td(TableCellContent content) {
    return td().content(content);
  }

  public static TableCell td(TableCellContent... content) {
    return td().content(content);
  }

  public static TableCell td(Iterable<? extends TableCellContent> content) {
    return td().content(content);
  }

  public static TableCell td(Stream<? extends TableCellContent> content) {
    return td().content(content);
  }

  public static TableCell tableCell() {
    return td();
  }

  public static TableCell tableCell(TableCellContent content) {
    return td().content(content);
  }

  public static TableCell tableCell(TableCellContent... content) {
    return td().content(content);
  }

  public static TableCell tableCell(Iterable<? extends TableCellContent> content) {
    return td().content(content);
  }

  public static TableCell tableCell(Stream<? extends TableCellContent> content) {
    return td().content(content);
  }

  @Override
  public TableCell copy() {
    // Builds a new cell from this cell's map form, the same way a parsed document is built.
    return parse(toMap());
  }

  @Override
  public String elementType() {
    return "tableCell";
  }

  @Override
  public boolean isHeader() {
    // TableHeader returns true here; this flag is the only behaviour that tells the two cell kinds
    // apart.
    return false;
  }

  private static TableCell parse(Map<String, ?> map) {
    // Rejects a map of any other type, including a "tableHeader" map, before a cell is created.
    ParserSupport.checkType(map, "tableCell");
    return td().parseTableNode(map);
  }
}
