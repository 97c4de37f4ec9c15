/*
 * Turns a table node into wiki table markup: one line per row, joined by newlines, with cells
 * framed by "|" and header cells by "||". Each row and cell is encoded through its own child
 * encoder, and the cell content is joined, trimmed and checked for blank lines. A merged cell, a
 * vertical alignment or unexpected row content throws UnsupportedTableFeature, which encode
 * catches so the whole table falls back to Unknown.unknown instead of a partial table. Blank lines
 * inside a cell are re-checked with TableParser and turned into "\\" line breaks by fixHardBreaks.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.type.TableCellNode;
import com.atlassian.adf.model.node.type.TableRowContent;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.tokenize.TableParser;

import java.util.ArrayList;
import java.util.List;

public class TableEncoder {
    /**
     * Each call builds a new TableEncoder, so the table and encoder fields belong to one encoding
     * only.
     */
    public static final NodeEncoder TABLE = encoder -> new TableEncoder(encoder).encode();

    private final Table table;
    private final Encoder tableEncoder;

    public TableEncoder(Encoder tableEncoder) {
        this.table = Cast.unsafeCast(tableEncoder.node());
        this.tableEncoder = tableEncoder;
    }

    private String encode() {
        try {
            List<String> result = new ArrayList<>();
            for (TableRow tableRow : table.content()) {
                result.add(tableRow(tableRow, tableEncoder.child(tableRow)));
            }
            return String.join("\n", result);
        } catch (UnsupportedTableFeature ignored) {
            // Any unsupported feature in any row or cell discards every row already built and
            // encodes the whole table through the fallback.
            return Unknown.unknown(tableEncoder, table);
        }
    }

    private String tableRow(TableRow tableRow, Encoder rowEncoder) {
        StringBuilder result = new StringBuilder();
        // A row with no content never enters the loop and encodes as the single "|".
        String separator = "|";
        for (TableRowContent cellOrHeader : tableRow.content()) {
            if (cellOrHeader instanceof TableHeader) {
                separator = "||";
            }
            else if (cellOrHeader instanceof TableCell) {
                separator = "|";
            }
            else {
                throw new UnsupportedTableFeature();
            }
            result.append(separator)
                .append(tableCellNode(Cast.unsafeCast(cellOrHeader), rowEncoder.child(cellOrHeader)));
        }
        // The closing separator is the one used by the last cell, so a row ending in a header ends
        // with "||".
        return result.append(separator).toString();
    }

    private String tableCellNode(TableCellNode<?> cellOrHeader, Encoder cellEncoder) {
        // Cells spanning more than one row or column, or carrying valign, cannot be expressed, so
        // they abort the whole table.
        if (hasMergedCell(cellOrHeader) || hasUnsupportedAttributes(cellOrHeader)) {
            throw new UnsupportedTableFeature();
        }
        List<String> result = new ArrayList<>();
        Encoder.encodeContent(cellOrHeader, cellEncoder).forEach(result::add);

        String output = String.join("\n", result).trim();
        if (output.contains("\n\n")) {
            output = fixHardBreaks(output, cellEncoder);
        }
        // An empty cell becomes a single space, so it encodes as "| |" rather than "||", which
        // would read as a header separator.
        return output.isEmpty() ? " " : output;
    }

    /**
     * Wraps the cell text in pipes and parses it as a table cell. If the parse stops between two
     * newlines, the text up to and including the first newline is kept and the rest of that
     * stretch is replaced by "\\". For example, "a\n\nb" parsed only as far as "|a\n" becomes
     * "a\n\\\nb". This repeats until the parse consumes the whole text or no longer stops at a
     * blank line.
     */
    private String fixHardBreaks(String output, Encoder cellEncoder) {
        StringBuilder remaining = new StringBuilder("|").append(output).append('|');
        Token token = TableParser.parse(remaining.toString(), 0, cellEncoder.context());
        // The parse consumed the whole wrapped text, so the blank line does not end the cell and
        // the output stays unchanged.
        if (token.length() == remaining.length()) {
            return output;
        }

        StringBuilder fixed = new StringBuilder();
        for (int stop = token.length();
            stop >= 2 && remaining.charAt(stop) == '\n' && remaining.charAt(stop - 1) == '\n';
            stop = token.length()) {
            // When stop is 2 the blank line begins the cell, so there is no text before it to
            // keep.
            if (stop > 2) {
                fixed.append(remaining, 1, stop);
            }
            remaining.replace(1, stop, "\\\\");
            token = TableParser.parse(remaining.toString(), 0, cellEncoder.context());
            if (token.length() >= remaining.length()) {
                break;
            }
        }
        // Appends whatever is left between the leading and trailing pipes.
        if (remaining.length() > 2) {
            fixed.append(remaining, 1, remaining.length() - 1);
        }
        return fixed.toString();
    }

    private static boolean hasMergedCell(TableCellNode<?> cellOrHeader) {
        return cellOrHeader.colspan().orElse(1) != 1 || cellOrHeader.rowspan().orElse(1) != 1;
    }

    private static boolean hasUnsupportedAttributes(TableCellNode<?> cellOrHeader) {
        return cellOrHeader.valign().isPresent();
    }

    static class UnsupportedTableFeature extends RuntimeException {
        private static final long serialVersionUID = 0L;

        UnsupportedTableFeature() {
            super("Advanced table features are not supported");
        }

        @Override
        public Throwable fillInStackTrace() {
            return this;
        }
    }
}
