/*
 * Parses wiki table markup from a start position with a small state machine. parse() keeps calling
 * the handler of the current ProcessState, and each handler moves index forward, may set the next
 * state, and returns an Action that tells the loop to go on or to finish. NEW_ROW reads a row's
 * opening pipe run, BUFFER collects cell text until a pipe or line break, LINE_BREAK decides
 * whether a newline continues the cell, closes the row or ends the table, and CLOSE_ROW hands the
 * row's cells to the TableBuilder. finishTable flushes any pending text and cells and returns a
 * NodeToken covering every consumed character.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.util.Functions;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.context.FeatureFlag;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.builder.AddArgs;
import com.atlassian.adf.wiki.parser.builder.TableBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Transforms wiki table markup into ADF {@link Table}.
 * <p>
 * Feature flags:<ul>
 *     <li>{@link #OMIT_TABLE_ATTRIBUTES} for table attributes</li>
 * </ul>
 *
 * @see #parse(String, int, Context)
 */
public class TableParser {

    /**
     * If enabled, omits additional table attributes like 'isNumberColumnEnabled' and 'layout'.
     */
    public static final FeatureFlag OMIT_TABLE_ATTRIBUTES = new FeatureFlag(TableParser.class, "OMIT_TABLE_ATTRIBUTES");

    /**
     * Token types that cell-content parsing is told to ignore through ignoreTokenTypes: the dash
     * symbols, nested table markup and rulers.
     */
    public static final Set<Token.TokenType> IGNORE_TOKEN_TYPES = Set.of(
            Token.TokenType.DOUBLE_DASH_SYMBOL,
            Token.TokenType.TRIPLE_DASH_SYMBOL,
            Token.TokenType.QUADRUPLE_DASH_SYMBOL,
            Token.TokenType.TABLE,
            Token.TokenType.RULER
    );
    
    /**
     * Transforms wiki table markup into ADF {@link Table} returned inside a token.
     * The character at {@code position} is assumed to be part of the table markup.
     *
     * @param input Whole input string
     * @param position Index at which the table markup starts
     * @param context Wiki parsing context
     * @return Token containing an ADF node or a {@link Token#fallback(String, int) fallback token}
     * @see TableBuilder
     */
    public static Token parse(String input, int position, Context context) {
        // A fresh instance per call, because index, buffers and state are mutable and belong to
        // one parse.
        return new TableParser(input, position, context).parse();
    }

    private final String input;
    /**
     * Start of the markup, kept so the token length can be computed as index - position and so a
     * fallback token can start from it.
     */
    private final int position;
    private final Context context;

    /**
     * Nodes carried by the returned token; the table is added only in finishTable.
     */
    private final List<Node> output = new ArrayList<>();
    /**
     * Current character index
     */
    private int index;
    /**
     * Starts at NEW_ROW; each handler chooses the next state.
     */
    private ProcessState currentState;

    /**
     * Raw text of the current cell, which may span several lines, until a pipe or a row close
     * turns it into a cell.
     */
    private final StringBuilder buffer = new StringBuilder();
    private List<AddArgs> cellsBuffer = new ArrayList<>();
    /**
     * Pipe run that opened the current cell, such as "|" or "||"; "||" marks a header cell.
     */
    private String cellStyle;

    /**
     * Stays null until the first row separator is found; if none is found, finishTable adds no
     * table and the token carries an empty list.
     */
    @Nullable
    private TableBuilder builder;

    private TableParser(String input, int position, Context context) {
        this.input = input;
        this.position = position;
        this.context = context;

        currentState = ProcessState.NEW_ROW;
        cellStyle = "";
        index = position;
    }

    private Token parse() {
        // Running out of input ends the table just as FINISH_TABLE does.
        while (index < input.length()) {
            var action = currentState.apply(this);
            switch (action) {
                case CONTINUE_FROM_HERE:
                    break;
                case FINISH_TABLE:
                    return finishTable();
                case FALLBACK:
                    return Token.fallback(input, position);
                // Any Action not handled above stops parsing with an exception naming it.
                default: throw new IllegalStateException(action.name());
            }
        }

        return finishTable();
    }

    private Token finishTable() {
        // Flushes text left after the last pipe at end of input, dropping it if it is only
        // whitespace.
        bufferToCellsIfNotBlank();

        var builder = this.builder;
        if (builder != null) {
            // A row that CLOSE_ROW has already handed over leaves an empty list, so no empty row
            // is added.
            if (!cellsBuffer.isEmpty()) {
                builder.add(cellsBuffer);
            }
            Table table = builder.build();

            if (!context.isEnabled(OMIT_TABLE_ATTRIBUTES)) {
                table.isNumberColumnEnabled(false).layout(Table.Layout.DEFAULT);
            }

            output.add(table);
        }

        // Length counts consumed characters: starting at 10 and stopping at 25 gives 15.
        return new Token.NodeToken(index - position, output);
    }

    private Action parseNewRow() {
        // Only spaces or tabs may come before the pipe run; any other character, or the end of
        // input, ends the table here.
        var separator = findSeparator();
        if (separator == null) {
            return Action.FINISH_TABLE;
        }

        var builder = this.builder;
        if (builder == null) {
            builder = new TableBuilder();
            this.builder = builder;
        }

        // The pipe run becomes the first cell's style, and index moves past it.
        cellStyle = input.substring(separator.start, separator.end);
        index = separator.end;
        currentState = ProcessState.BUFFER;
        return Action.CONTINUE_FROM_HERE;
    }

    private Action parseLineBreak() {
        // A blank line ends the table after the pending cell text is flushed.
        if (Keyword.isEmptyLine(input, index)) {
            bufferToCells();
            return Action.FINISH_TABLE;
        }

        // "|a|" followed by a line that does not start with a pipe ends the table, while "|a"
        // followed by a plain line keeps that line in the same cell.
        if (previousLineEndedWithPipe() && !currentLineStartsWithPipe()) {
            bufferToCells();
            return Action.FINISH_TABLE;
        }

        var separator = findSeparator();
        // A next line starting with a pipe closes the row so NEW_ROW can read its separator;
        // otherwise the text goes on into the same cell.
        currentState = separator != null ? ProcessState.CLOSE_ROW : ProcessState.BUFFER;
        return Action.CONTINUE_FROM_HERE;
    }

    /**
     * @return {@link Action#CONTINUE_FROM_HERE}
     */
    private Action parseBuffer() {
        // mark is the first character not yet copied to buffer; text skipped over by delegate
        // tokens stays in range and is copied as it is.
        int mark = index;
        int len = input.length();
        while (index < len) {
            char c = input.charAt(index);
            switch (c) {
            case '|':
                return parseBufferVerticalBar(mark);
            case '\n':
            case '\r':
                return parseBufferNewline(c, mark);
            case '[':
                // Links, media, emoji and macros are stepped over whole, so a pipe or newline
                // inside them is not taken as a cell or row boundary.
                bufferToken(Token.TokenType.LINK_FORMAT);
                break;
            case '!':
                bufferToken(Token.TokenType.MEDIA);
                break;
            case ':':
            case ';':
            case '(':
                bufferToken(Token.TokenType.EMOJI);
                break;
            case '{':
                // '{' is stepped over as a token only when it begins a recognized macro; otherwise
                // it is a single plain character.
                var macro = Keyword.parseMacroKeyword(input, index).orElse(null);
                if (macro != null) {
                    bufferToken(macro);
                    break;
                }
                index++;
                break;
            default:
                index++;
            }
        }

        // Reached only at end of input, where the remaining text is kept for finishTable.
        if (index > mark) {
            buffer.append(input, mark, index);
        }
        return Action.CONTINUE_FROM_HERE;
    }

    private Action parseBufferNewline(char c, int mark) {
        // endIndex is the break character; index moves past it.
        var endIndex = index++;

        // Treat "\r\n" as a single line break
        if (c == '\r' && index < input.length() && input.charAt(index) == '\n') {
            index++;
        }

        // startIndex is one past the last pipe before the break. "|a|b\n" leaves "b" in between,
        // so the cell goes on and the break is kept. "|a|b|\n" leaves nothing, so the row closes
        // and the break is dropped.
        var startIndex = input.lastIndexOf('|', endIndex) + 1;
        if (startIndex < endIndex && !Keyword.isEmptyLine(input, startIndex, endIndex)) {
            currentState = ProcessState.LINE_BREAK;
            buffer.append(input, mark, index);
        } else {
            currentState = ProcessState.CLOSE_ROW;
            buffer.append(input, mark, endIndex);
        }

        return Action.CONTINUE_FROM_HERE;
    }

    private Action parseBufferVerticalBar(int mark) {
        if (index > mark) {
            buffer.append(input, mark, index);
        }

        // Text before the pipe becomes a cell; an empty buffer, as after a row's opening pipe,
        // adds nothing.
        bufferToCells();
        buffer.setLength(0);

        var separator = findSeparator();
        if (separator == null) {
            index++;
        } else {
            // The closing pipe run also opens the next cell and sets its style, so in "|a||b" the
            // cell b is a header cell.
            cellStyle = input.substring(separator.start, separator.end);
            index = separator.end;
        }

        return Action.CONTINUE_FROM_HERE;
    }

    private Action parseCloseRow() {
        // Whitespace after the row's final pipe is not made into a cell.
        bufferToCellsIfNotBlank();

        var builder = this.builder;
        if (builder != null) {
            builder.add(cellsBuffer);
            // The list is replaced rather than cleared, so the list just passed to the builder is
            // not changed.
            cellsBuffer = new ArrayList<>();
        }

        currentState = ProcessState.NEW_ROW;
        return Action.CONTINUE_FROM_HERE;
    }

    private void bufferToCells() {
        // Whitespace-only text still becomes a cell here, so "| |" yields a cell holding a space.
        bufferToCells(buffer.toString());
        buffer.setLength(0);
    }

    private void bufferToCellsIfNotBlank() {
        if (buffer.toString().trim().isEmpty()) {
            buffer.setLength(0);
            return;
        }
        bufferToCells(buffer.toString());
        buffer.setLength(0);
    }

    private void bufferToCells(String buffer) {
        if (buffer.isEmpty()) {
            return;
        }

        // Cell text is parsed as inline wiki markup with the types in IGNORE_TOKEN_TYPES left out.
        List<Node> contentNode = TextParser.textParser(buffer, context).ignoreTokenTypes(IGNORE_TOKEN_TYPES).parse();
        // Strong marks are applied before normalization, and only to header cells.
        if (cellStyle.equals("||")) {
            contentNode = Functions.mapToList(contentNode, this::createTableHeader);
        }

        contentNode = Normalize.normalizeNodes(contentNode, context);

        // The cell style goes with the content, so the builder can tell header cells from plain
        // ones.
        AddArgs args = new AddArgs(cellStyle);
        args.content(contentNode);
        //noinspection DataFlowIssue
        cellsBuffer.add(args);
    }

    /**
     * Transforms cell content node into table header content.
     *
     * @param node Table cell contents
     * @return Either same node unmodified, or a node with all text nodes with applied {@link Strong} mark
     */
    private Node createTableHeader(Node node) {
        if (node instanceof Text) {
            ((Text) node).markIfAllowed(Strong.strong());
            return node;
        }

        if (node instanceof CodeBlock) {
            return node;
        }

        if (node instanceof ContentNode) {
            var contentNode = (ContentNode<?, ?>) node;
            contentNode.transformDescendants(Text.class, text -> {
                text.markIfAllowed(Strong.strong());
                return text;
            });
        }

        return node;
    }

    private void bufferToken(Token.TokenType delegate) {
        // Moves index past the text the delegate token parser consumed at this point; that text is
        // copied later from mark.
        index += delegate.parse(input, index, context).length();
    }

    private boolean previousLineEndedWithPipe() {
        // Walks back over spaces and tabs, then one '\n' and one '\r', so "|a|\r\n" counts as
        // ending with a pipe, while "|a| \n" does not, because the space before the break is not
        // skipped.
        int i = index - 1;

        while (i >= 0 && (input.charAt(i) == ' ' || input.charAt(i) == '\t')) {
            --i;
        }
        if (i >= 0 && input.charAt(i) == '\n') {
            --i;
        }
        if (i >= 0 && input.charAt(i) == '\r') {
            --i;
        }

        return i >= 0 && input.charAt(i) == '|';
    }

    private boolean currentLineStartsWithPipe() {
        // Only leading spaces and tabs are skipped; reaching end of input returns false.
        int i = index;
        int len = input.length();
        while (i < len) {
            char c = input.charAt(i);
            if (c == '\t' || c == ' ') {
                i++;
                continue;
            }
            return c == '|';
        }
        return false;
    }

    @Nullable
    private Separator findSeparator() {
        // Returns the run of consecutive pipes after optional spaces or tabs: from index 0 in "
        // ||x" it gives start 2 and end 4. Any other first character gives null.
        int len = input.length();
        int i = index;
        while (i < len) {
            char c = input.charAt(i);
            if (c == '|') {
                int mark = i++;
                while (i < len && input.charAt(i) == '|') {
                    i++;
                }
                return new Separator(mark, i);
            }

            if (c == '\t' || c == ' ') {
                i++;
                continue;
            }
            return null;
        }
        return null;
    }

    /**
     * Half-open range [start, end) of a pipe run in the input.
     */
    static class Separator {
        final int start;
        final int end;

        Separator(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * CONTINUE_FROM_HERE runs the handler of currentState again at the current index.
     */
    enum Action {
        CONTINUE_FROM_HERE,
        FINISH_TABLE,
        FALLBACK
    }

    interface StateHandler {
        Action apply(TableParser parser);
    }

    /**
     * Each state calls an instance method of the parser passed to apply.
     */
    enum ProcessState {
        BUFFER(TableParser::parseBuffer),
        CLOSE_ROW(TableParser::parseCloseRow),
        NEW_ROW(TableParser::parseNewRow),
        LINE_BREAK(TableParser::parseLineBreak);

        private final StateHandler handler;

        ProcessState(StateHandler handler) {
            this.handler = handler;
        }

        Action apply(TableParser parser) {
            return handler.apply(parser);
        }
    }
}
