/*
 * Renders an ADF table as a pipe-delimited Markdown table and hands it to the shared block
 * context, which places it at the list depth. Rows are walked in order while a column-to-count map
 * carries rowspan cells down into later rows. Spanned positions, across and down, get filler cells
 * holding a non-breaking space. A --- separator follows the first line, sized from that row.
 */
package com.atlassian.adf.markdown.encoder;

import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.model.node.type.TableRowContent;
import com.atlassian.annotations.Internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Internal
class TableEncoder {

    /**
     * Nothing is written for a table with no rows. Rows are built in a local buffer because the
     * separator may have to be inserted after the first line once all rows exist.
     */
    void encodeTable(
            StringBuilder sb, Table table, int listDepth, BlockEncoderContext ctx) {
        List<TableRow> rows = table.content();
        if (rows.isEmpty()) {
            return;
        }

        StringBuilder tableSb = new StringBuilder();
        boolean headerEmitted = false;

        // column -> remaining rows that column is still occupied by a rowspan cell
        Map<Integer, Integer> rowspanOccupancy = new HashMap<>();

        for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
            TableRow row = rows.get(rowIdx);
            List<? extends TableRowContent> cells = row.content();
            // Only the first cell is checked to decide whether the row is a header row.
            boolean isHeaderRow = !cells.isEmpty() && cells.get(0) instanceof TableHeader;
            tableSb.append('|');

            int col = 0;
            int cellIdx = 0;
            // The loop continues after the row's own cells run out while the current column is
            // still held from above, so a span at the right edge still gets its fillers.
            while (cellIdx < cells.size() || rowspanOccupancy.getOrDefault(col, 0) > 0) {
                // Example: a cell with rowspan 3 in column 0 stores 2; each of the next two rows
                // emits a filler there, counting 2 down to 1 and then removing the entry.
                if (rowspanOccupancy.getOrDefault(col, 0) > 0) {
                    tableSb.append(" \u00A0 |");
                    int remaining = rowspanOccupancy.get(col) - 1;
                    if (remaining == 0) {
                        rowspanOccupancy.remove(col);
                    } else {
                        rowspanOccupancy.put(col, remaining);
                    }
                    col++;
                } else if (cellIdx < cells.size()) {
                    TableRowContent cell = cells.get(cellIdx++);
                    String cellText = encodeCellContent(cell, ctx);
                    tableSb.append(' ').append(cellText).append(" |");

                    int colspan = getColspan(cell);
                    int rowspan = getRowspan(cell);

                    // col has not advanced yet, so marking the covered columns does not affect the
                    // current row.
                    if (rowspan > 1) {
                        for (int c = col; c < col + colspan; c++) {
                            rowspanOccupancy.put(c, rowspan - 1);
                        }
                    }
                    // A colspan of 3 adds two fillers after the text cell.
                    for (int c = 1; c < colspan; c++) {
                        tableSb.append(" \u00A0 |");
                    }
                    col += colspan;
                } else {
                    break;
                }
            }
            tableSb.append('\n');

            // Only a header row that is the first row gets a separator line. Later header rows are
            // rendered like body rows.
            if (isHeaderRow && rowIdx == 0) {
                int sepCols = col;
                tableSb.append('|');
                for (int i = 0; i < sepCols; i++) {
                    tableSb.append(" --- |");
                }
                tableSb.append('\n');
                headerEmitted = true;
            }
        }

        // If no header row, insert separator after first row
        if (!headerEmitted) {
            // Reached when the first row is not a header. Its width is the sum of its colspans,
            // and the separator goes right after the first line, making that row the Markdown
            // header.
            List<? extends TableRowContent> firstCells = rows.get(0).content();
            int sepCols = firstCells.stream().mapToInt(this::getColspan).sum();
            StringBuilder sep = new StringBuilder("|");
            for (int i = 0; i < sepCols; i++) {
                sep.append(" --- |");
            }
            int firstNewline = tableSb.indexOf("\n");
            if (firstNewline >= 0) {
                tableSb.insert(firstNewline + 1, sep + "\n");
            }
        }

        // stripTrailing drops the last row's newline before the block is appended.
        ctx.appendBlock(sb, tableSb.toString().stripTrailing(), listDepth);
    }

    /**
     * An absent colspan, or a cell that is neither header nor cell, counts as 1; getRowspan
     * follows the same rule.
     */
    private int getColspan(TableRowContent cell) {
        if (cell instanceof com.atlassian.adf.model.node.TableHeader th) {
            return th.colspan().orElse(1);
        } else if (cell instanceof TableCell td) {
            return td.colspan().orElse(1);
        }
        return 1;
    }

    private int getRowspan(TableRowContent cell) {
        if (cell instanceof com.atlassian.adf.model.node.TableHeader th) {
            return th.rowspan().orElse(1);
        } else if (cell instanceof TableCell td) {
            return td.rowspan().orElse(1);
        }
        return 1;
    }

    /**
     * Paragraphs are inline-encoded and other blocks go through the context at depth 0. The text
     * is then forced onto one line: a|b becomes a\|b, newlines become spaces, and outer whitespace
     * is trimmed.
     */
    private String encodeCellContent(TableRowContent cell, BlockEncoderContext ctx) {
        List<? extends TableCellContent> content;
        if (cell instanceof com.atlassian.adf.model.node.TableHeader th) {
            content = th.content();
        } else if (cell instanceof TableCell td) {
            content = td.content();
        } else {
            return "";
        }
        StringBuilder cellSb = new StringBuilder();
        for (TableCellContent child : content) {
            if (child instanceof Paragraph paragraph) {
                cellSb.append(MarkdownInlineEncoder.encode(paragraph.content()));
            } else {
                ctx.encodeBlock(cellSb, child, 0);
            }
        }
        return cellSb
                .toString()
                .replace("|", "\\|")
                .replace("\n", " ")
                .strip();
    }
}
