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
 * Parser for wiki tables. Rows are made of cells separated by "|" (cell) or "||" (header) markers; the content of
 * each cell is parsed and normalized, and the rows are assembled into an ADF table.
 */
public class TableParser
{
    /** Flag to omit the optional table attributes during conversion */
    public static final FeatureFlag OMIT_TABLE_ATTRIBUTES = new FeatureFlag( TableParser.class, "OMIT_TABLE_ATTRIBUTES" );
    /** Token types that are not parsed inside a cell */
    public static final Set<Token.TokenType> IGNORE_TOKEN_TYPES = Set.of(
            Token.TokenType.DOUBLE_DASH_SYMBOL, Token.TokenType.TRIPLE_DASH_SYMBOL, Token.TokenType.QUADRUPLE_DASH_SYMBOL,
            Token.TokenType.TABLE, Token.TokenType.RULER);

    /**
     * Result of a state handler. CONTINUE_FROM_HERE runs the current state again from the current
     * index. FINISH_TABLE builds the table, and FALLBACK gives up on table parsing.
     */
    enum Action {CONTINUE_FROM_HERE, FINISH_TABLE, FALLBACK}
    /**
     * Handler for one parser state.
     */
    interface StateHandler {Action apply( TableParser that );}

    /**
     * States of the table parser, each with the handler that processes input in that state.
     */
    enum ProcessState
    {
        BUFFER(TableParser::parseBuffer),
        CLOSE_ROW(TableParser::parseCloseRow),
        NEW_ROW(TableParser::parseNewRow),
        LINE_BREAK(TableParser::parseLineBreak);

        private final StateHandler handler;

        ProcessState( StateHandler handler ) { this.handler = handler; }

        Action apply( final TableParser that ) { return handler.apply( that ); }
    }

    /**
     * Character range of a run of '|' separators
     */
    static class Separator
    {
        final int start;
        final int end;

        Separator( int start, int end )
        {
            this.start = start;
            this.end = end;
        }
    }

    /** Convenience wrapper method */
    public static Token parse( final String input, final int position, final Context context )
    {
        return new TableParser( input, position, context ).parse();
    }

    private final String input;
    private final int position;
    private final Context context;

    // Parser state
    private final List<Node> output = new ArrayList<>();
    private int index;
    /**
     * Parsing starts by looking for a separator. If the input does not begin with '|' after spaces
     * or tabs, the result is a token of length 0 with no nodes.
     */
    private ProcessState currentState = ProcessState.NEW_ROW;

    private final StringBuilder buffer = new StringBuilder();
    private List<AddArgs> cellsBuffer = new ArrayList<>();
    private String cellStyle = "";
    @Nullable
    private TableBuilder builder;

    private TableParser( String input, int position, Context context )
    {
        this.input = input;
        this.position = position;
        this.context = context;
        this.index = position;
    }

    /**
     * Each handler has to move the index forward or change state, or this loop never ends.
     */
    private Token parse()
    {
        while ( index < input.length() )
        {
            final Action action = currentState.apply( this );
            switch ( action )
            {
                case FALLBACK:
                    return Token.fallback( input, position );
                case CONTINUE_FROM_HERE:
                    continue;
                case FINISH_TABLE:
                    return finishTable();
                default:
                    throw new IllegalStateException( action.name() );
            }
        }
        // the end of the input also ends the table
        return finishTable();
    }

    /**
     * Flushes the remaining buffered cells, builds the table and returns it as a token.
     */
    private Token finishTable()
    {
        // Any non-blank pending text becomes the last cell. The last row is added only if it has
        // cells.
        bufferToCellsIfNotBlank();
        final TableBuilder builder = this.builder;
        if ( builder != null )
        {
            if ( !cellsBuffer.isEmpty() )
            {
                builder.add( cellsBuffer );
            }
            final Table table = builder.build();
            if ( !context.isEnabled( OMIT_TABLE_ATTRIBUTES ) )
            {
                table
                        .isNumberColumnEnabled( false )
                        .layout( Table.Layout.DEFAULT );
            }
            output.add( table );
        }
        // The token's length is the number of characters consumed from the start position.
        return new Token.NodeToken( index - position, output );
    }

    /**
     * Starts a new row at the next separator, or finishes the table if the line does not start with one.
     */
    private Action parseNewRow()
    {
        final Separator separator = findSeparator();
        if ( separator == null )
        {
            return Action.FINISH_TABLE;
        }

        // The builder is created on the first separator, so a null builder means no row was ever
        // started.
        TableBuilder builder = this.builder;
        if ( builder == null )
        {
            builder = new TableBuilder();
            this.builder = builder;
        }
        // cellStyle is the whole run of bars, for example "|" or "||". It applies to the cell that
        // follows.
        cellStyle = input.substring( separator.start, separator.end );
        index = separator.end;
        currentState = ProcessState.BUFFER;
        return Action.CONTINUE_FROM_HERE;
    }

    /**
     * Check the next line of input: empty lines terminate the table; lines starting with cell markers begin another
     * row; and anything else goes to the buffer.
     */
    private Action parseLineBreak()
    {
        // The index is at the start of the line after a break. The pending cell text is flushed
        // before the table ends.
        if ( Keyword.isEmptyLine( input, index ) )
        {
            bufferToCells();
            return Action.FINISH_TABLE;
        }
        final Separator separator = findSeparator();
        // With a separator, the index stays put. CLOSE_ROW ends the row and NEW_ROW then reads
        // that same separator.
        currentState = (separator != null) ? ProcessState.CLOSE_ROW : ProcessState.BUFFER;
        return Action.CONTINUE_FROM_HERE;
    }

    /**
     * Buffers cell content up to the next separator or line break. Media, emoji, links and macros are skipped as
     * whole tokens, so that any separators inside them do not end the cell.
     */
    private Action parseBuffer()
    {
        // Text from mark onward is copied into the buffer only when a stop is reached. Skipped
        // tokens just move the index, so their text is buffered along with the cell.
        final int mark = index;
        final int len = input.length();
        while ( index < len )
        {
            final char c = input.charAt( index );
            switch ( c )
            {
                case '{':
                    final Token.TokenType macro = Keyword.parseMacroKeyword( input, index ).orElse( null );
                    if ( macro == null )
                    {
                        // Not a macro, so the '{' is treated as an ordinary character.
                        break;
                    }
                    bufferToken( macro );
                    continue;
                case '!':
                    bufferToken( Token.TokenType.MEDIA );
                    continue;
                case ':':
                case '(':
                case ';':
                    bufferToken( Token.TokenType.EMOJI );
                    continue;
                case '[':
                    bufferToken( Token.TokenType.LINK_FORMAT );
                    continue;
                case '|':
                    return parseBufferVerticalBar( mark );
                case '\r':
                case '\n':
                    return parseBufferNewline( c, mark );
                default:
                    // ordinary character
            }
            index++;
        }
        if ( index > mark )
        {
            buffer.append( input, mark, index );
        }
        return Action.CONTINUE_FROM_HERE;
    }

    /**
     * Handles a line break ("\n", "\r" or "\r\n") inside a cell. Whether the next line continues the cell or starts
     * a new row is only known after looking at it, which is done in parseLineBreak.
     */
    private Action parseBufferNewline( final char c, final int mark )
    {
        // endIndex is the position of the break. The index moves past it, and "\r\n" counts as one
        // break.
        final int endIndex = index++;
        if ( c == '\r' && index < input.length() && input.charAt( index ) == '\n' )
        {
            index++;
        }
        // Looks back to the last '|', which may lie on an earlier line. For example, in "|a|b\n"
        // the search gives 3 and the break is at 4, so "b" continues the cell. In "|a|\n" both are
        // 3, so the row closes.
        final int startIndex = input.lastIndexOf( '|', endIndex ) + 1;
        if ( startIndex < endIndex && !Keyword.isEmptyLine( input, startIndex, endIndex ) )
        {
            // the cell has text on this line: keep the line break and check the next line
            currentState = ProcessState.LINE_BREAK;
            buffer.append( input, mark, index );
        }
        else
        {
            // nothing but blanks since the last "|": the row ends here
            currentState = ProcessState.CLOSE_ROW;
            buffer.append( input, mark, endIndex );
        }
        return Action.CONTINUE_FROM_HERE;
    }

    /**
     * The text so far becomes a cell under the previous cellStyle. Only after that is the style of
     * the new run read, so the order of these steps matters.
     */
    private Action parseBufferVerticalBar( final int mark )
    {
        if ( index > mark )
        {
            buffer.append( input, mark, index );
        }
        bufferToCells();
        buffer.setLength( 0 );

        final Separator separator = findSeparator();
        if ( separator == null )
        {
            index++;
        }
        else
        {
            cellStyle = input.substring( separator.start, separator.end );
            index = separator.end;
        }
        return Action.CONTINUE_FROM_HERE;
    }

    /**
     * Turns a non-blank buffer into a cell, then adds the buffered cells to the builder as a row.
     */
    private Action parseCloseRow()
    {
        // A fresh list collects the cells of the next row.
        bufferToCellsIfNotBlank();
        final TableBuilder builder = this.builder;
        if ( builder != null )
        {
            builder.add( cellsBuffer );
            cellsBuffer = new ArrayList<>();
        }
        currentState = ProcessState.NEW_ROW;
        return Action.CONTINUE_FROM_HERE;
    }

    /** Turns the buffer into a cell and clears it. */
    private void bufferToCells()
    {
        bufferToCells( buffer.toString() );
        buffer.setLength( 0 );
    }

    /** Same, but leaves a blank buffer (whitespace only) alone. */
    private void bufferToCellsIfNotBlank()
    {
        // A whitespace-only buffer, such as spaces after the last '|' of a row, makes no cell.
        if ( buffer.toString().trim().isEmpty() )
        {
            return;
        }
        bufferToCells( buffer.toString() );
        buffer.setLength( 0 );
    }

    /**
     * Parses the text into cell content and adds it to the cells of the current row; header cells get strong text.
     */
    private void bufferToCells( final String buffer )
    {
        // Only an empty string is skipped here. Whitespace-only text still makes a cell.
        if ( buffer.isEmpty() )
        {
            return;
        }

        List<Node> contentNode = TextParser.textParser( buffer, context )
                .ignoreTokenTypes( IGNORE_TOKEN_TYPES )
                .parse();
        // Only a run of exactly two bars marks a header. "|||" counts as an ordinary cell.
        if ( cellStyle.equals( "||" ) )
        {
            contentNode = Functions.mapToList( contentNode, this::createTableHeader );
        }
        contentNode = Normalize.normalizeNodes( contentNode, context );
        final AddArgs args = new AddArgs( cellStyle );
        args.content( contentNode );
        cellsBuffer.add( args );
    }

    /**
     * Header text is made strong where the mark is allowed. Code blocks are left unmarked, and
     * other content nodes get strong on all their descendant text.
     */
    private Node createTableHeader( final Node node )
    {
        if ( node instanceof Text )
        {
            ((Text) node).markIfAllowed( Strong.strong() );
            return node;
        }
        if ( node instanceof CodeBlock )
        {
            return node;
        }
        if ( node instanceof ContentNode )
        {
            ((ContentNode<?, ?>) node).transformDescendants( Text.class, text -> {
                text.markIfAllowed( Strong.strong() );
                return text;
            } );
        }
        return node;
    }

    /** Skips over the token of the given type at the current index; its text is buffered with the cell. */
    private void bufferToken( final Token.TokenType delegate )
    {
        // Only the token's extent is used. The nodes it parses are discarded.
        index += delegate.parse( input, index, context ).length();
    }

    /**
     * Finds the run of '|' characters at the current index, allowing leading spaces and tabs; returns null if
     * anything else comes first.
     */
    @Nullable
    private Separator findSeparator()
    {
        // Returns the run of consecutive '|' characters with an exclusive end. For example, "
        // ||x" gives start 2 and end 4. If only blanks remain before the end of input, it returns
        // null.
        final int len = input.length();
        for ( int i = index; i < len; ++i )
        {
            final char c = input.charAt( i );
            if ( c == '|' )
            {
                final int mark = i++;
                while ( i < len && input.charAt( i ) == '|' )
                {
                    i++;
                }
                return new Separator( mark, i );
            }
            else if ( c != ' ' && c != '\t' )
            {
                return null;
            }
        }
        return null;
    }
}
