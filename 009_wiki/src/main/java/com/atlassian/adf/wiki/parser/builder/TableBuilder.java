package com.atlassian.adf.wiki.parser.builder;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.model.node.type.TableCellNode;

import java.util.List;

/**
 * Builds a table row by row. A cell opened with "||" is a header; content that a cell cannot
 * hold is dropped, and a cell with no content holds an empty paragraph.
 */
public class TableBuilder {
    private final Table table = Table.table();

    public TableBuilder add(List<AddArgs> cells) {
        TableRow row = TableRow.tr();
        for (AddArgs cell : cells) {
            row.content(cell(cell));
        }
        if (!row.isEmpty()) {
            table.content(row);
        }
        return this;
    }

    private static TableCellNode<?> cell(AddArgs args) {
        TableCellNode<?> cell = "||".equals(args.style()) ? TableHeader.th() : TableCell.td();
        for (Node node : args.content()) {
            if (node instanceof TableCellContent content) {
                cell.content(content);
            }
        }
        if (cell.isEmpty()) {
            cell.content(Paragraph.p());
        }
        return cell;
    }

    public Table build() {
        return table;
    }
}
