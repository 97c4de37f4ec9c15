/*
 * Writes a table as pipe-framed rows, one per line, laying out cell content with the shared lines
 * helper under config.blankLines(). Children that are not rows or cells go through the shared
 * encoder instead.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.AbstractTableCellNode;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableRow;

import java.util.List;

final class TableEncoder {

    private final PlainTextConfig config;
    private final NodeEncoder encoder;

    TableEncoder(PlainTextConfig config, NodeEncoder encoder) {
        this.config = config;
        this.encoder = encoder;
    }

    void table(PlainTextSink out, Table table) {
        List<? extends Node> rows = table.content();
        // A newline goes between rows but not after the last one, so two rows give |a|b|, a
        // newline, then |c|d|.
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) {
                out.append('\n');
            }
            if (rows.get(i) instanceof TableRow row) {
                row(out, row);
            } else {
                encoder.append(out, rows.get(i));
            }
        }
    }

    void row(PlainTextSink out, TableRow row) {
        // For example, cells a and b give |a|b|, and a row with no cells gives ||.
        out.append('|');
        List<? extends Node> cells = row.content();
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) {
                out.append('|');
            }
            if (cells.get(i) instanceof AbstractTableCellNode<?> cell) {
                cell(out, cell);
            } else {
                encoder.append(out, cells.get(i));
            }
        }
        out.append('|');
    }

    void cell(PlainTextSink out, AbstractTableCellNode<?> cell) {
        EncoderSupport.appendLines(out, cell.content(), encoder, config.blankLines());
    }
}
