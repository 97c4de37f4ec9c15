/*
 * Models a header cell for a table row or column and mirrors the plain cell class in every step
 * except the type name and isHeader. The th and tableHeader factories create an empty instance and
 * pass content to the inherited setters. parse requires type "tableHeader", and copy goes through
 * toMap and parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.stream.Stream;

@Documentation(
    state = Documentation.State.REVIEWED,
    date = "2023-07-26"
)
public class TableHeader extends AbstractTableCellNode<TableHeader> {
  /**
   * Links the "tableHeader" name to this class and its parse method, so maps of that type are read
   * back through parse.
   */
  static Factory<TableHeader> FACTORY = new Factory<>("tableHeader", TableHeader.class, TableHeader::parse);

  /**
   * Private, so header cells come only from the static factories or from parsing.
   */
  private TableHeader() {}

  public static TableHeader th() {
    return new TableHeader();
  }

  /**
   * The String overloads exist only on th; the tableHeader aliases take node content only.
   */
  public static TableHeader th(String content) {
    return th().content(content);
  }

  public static TableHeader th(String... content) {
    return th().content(content);
  }

  public static TableHeader th(TableCellContent content) {
    return th().content(content);
  }

  public static TableHeader th(TableCellContent... content) {
    return th().content(content);
  }

  public static TableHeader th(Iterable<? extends TableCellContent> content) {
    return th().content(content);
  }

  public static TableHeader th(Stream<? extends TableCellContent> content) {
    return th().content(content);
  }

  public static TableHeader tableHeader() {
    return th();
  }

  public static TableHeader tableHeader(TableCellContent content) {
    return th().content(content);
  }

  public static TableHeader tableHeader(TableCellContent... content) {
    return th().content(content);
  }

  public static TableHeader tableHeader(Iterable<? extends TableCellContent> content) {
    return th().content(content);
  }

  public static TableHeader tableHeader(Stream<? extends TableCellContent> content) {
    return th().content(content);
  }

  @Override
  public TableHeader copy() {
    // Round-trips through the map form, so the copy is rebuilt exactly as a parsed header would
    // be.
    return parse(toMap());
  }

  @Override
  public String elementType() {
    return "tableHeader";
  }

  @Override
  public boolean isHeader() {
    // Marks this node as a header; it is the one value that differs from the plain cell's
    // behaviour.
    return true;
  }

  private static TableHeader parse(Map<String, ?> map) {
    ParserSupport.checkType(map, "tableHeader");
    // Type check first, so a plain cell map cannot be read as a header.
    return th().parseTableNode(map);
  }
}
