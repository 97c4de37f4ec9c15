package com.atlassian.adf.wiki.parser;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.tokenize.ForceLineBreakParser;
import com.atlassian.adf.wiki.parser.tokenize.Keyword;
import com.atlassian.adf.wiki.parser.utils.Escape;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * State machine that appends an escaped copy of input to the caller's buffer. Each state handler
 * returns whether to resume at index or at index + 1. Token types in ignoreTokenTypes are treated
 * as plain text, and reservedSymbols are always escaped.
 */
public class TextEscaper
{
    private final String input;
    private final Context context;
    private final StringBuilder buffer;
    private final Collection<Token.TokenType> ignoreTokenTypes;
    private final Collection<String> reservedSymbols;

    /**
     * The state never returns to NEWLINE, so leading keywords are only recognised at the very
     * start of the input.
     */
    private ProcessState state = ProcessState.NEWLINE;
    private Token.TokenType tokenType = Token.TokenType.STRING;
    /**
     * Last char index of the first media node token seen; -1 while none is pending.
     */
    private int prevMediaTokenEndsAt = -1;
    private int index;

    private TextEscaper(String input, Context context, Collection<Token.TokenType> ignoreTokenTypes, Collection<String> reservedSymbols, StringBuilder buffer)
    {
        this.input = Objects.requireNonNull(input, "input");
        this.context = Objects.requireNonNull(context, "context");
        this.ignoreTokenTypes = Objects.requireNonNull(ignoreTokenTypes, "ignoreTokenTypes");
        this.reservedSymbols = Objects.requireNonNull(reservedSymbols, "reservedSymbols");
        this.buffer = Objects.requireNonNull(buffer, "buffer");
    }

    public static void escape(final String input,
                              final Context context,
                              final Collection<Token.TokenType> ignoreTokenTypes,
                              final Collection<String> reservedSymbols,
                              final StringBuilder buffer)
    {
        new TextEscaper(input, context, ignoreTokenTypes, reservedSymbols, buffer).escape();
    }

    public void escape()
    {
        while (index < input.length())
        {
            final Action action = state.apply(this);
            switch (action)
            {
                case CONTINUE_FROM_HERE:
                    continue;
                case CONTINUE_FROM_NEXT_CHAR:
                    index++;
                    continue;
                default:
                    // Unreachable while Action has only these two values.
                    throw new IllegalStateException("Unsupported action: " + action);
            }
        }
    }

    private Action parseNewline()
    {
        final int mark = index;

        while (index < input.length())
        {
            switch (input.charAt(index))
            {
                case ' ':
                case '\t':
                    index++;
                    continue;

                case '\\':
                    if (index > mark)
                    {
                        buffer.append(input, mark, index);
                    }
                    return parseBackslashes();
            }
            break;
        }

        if (index > mark)
        {
            buffer.append(input, mark, index);
        }

        final Token.TokenType match = Keyword.parseLeadingKeyword(input, index).orElse(null);
        if (isUsableToken(match))
        {
            state = ProcessState.TOKEN;
            tokenType = match;
            return Action.CONTINUE_FROM_HERE;
        }

        state = ProcessState.BUFFER;
        return Action.CONTINUE_FROM_HERE;
    }

    private Action parseBuffer()
    {
        // Seeded from the buffer, so a '{' written by an earlier state still selects the narrower
        // keyword lookup.
        char prevChar = buffer.length() > 0 ? buffer.charAt(buffer.length() - 1) : 0;
        int mark = index;

        outer:
        while (index < input.length())
        {
            final char c = input.charAt(index);

            if (c == '\\')
            {
                if (index > mark)
                {
                    buffer.append(input, mark, index);
                }
                return parseBackslashes();
            }

            final Token.TokenType match = (prevChar == '{'
                    ? Keyword.parseOtherKeyword(input, index)
                    : Keyword.parseAnyExceptLeading(input, index, context)
            ).orElse(null);

            prevChar = c;

            if (isUsableToken(match))
            {
                state = ProcessState.TOKEN;
                tokenType = match;
                break;
            }

            // Reserved symbols are checked only where no usable token starts; the first match in
            // iteration order wins.
            for (final String reservedSymbol : reservedSymbols)
            {
                if (input.startsWith(reservedSymbol, index))
                {
                    if (index > mark)
                    {
                        buffer.append(input, mark, index);
                    }

                    handleReservedSymbol(reservedSymbol);
                    mark = index;
                    continue outer;
                }
            }

            index++;
        }

        if (index > mark)
        {
            buffer.append(input, mark, index);
        }

        return Action.CONTINUE_FROM_HERE;
    }

    /**
     * Example: "}}" becomes "\}\}". No backslash is added before the first char if the buffer
     * already ends in one.
     */
    private Action handleReservedSymbol(final String reservedSymbol)
    {
        if (!alreadyEscaped())
        {
            buffer.append('\\');
        }
        buffer.append(reservedSymbol.charAt(0));
        for (int i = 1; i < reservedSymbol.length(); i++)
        {
            buffer.append('\\').append(reservedSymbol.charAt(i));
        }

        index += reservedSymbol.length();
        return Action.CONTINUE_FROM_HERE;
    }

    private Action parseBackslashes()
    {
        state = ProcessState.BUFFER;
        final int start = index++;

        while (index < input.length())
        {
            if (input.charAt(index) == '\\')
            {
                index++;
                continue;
            }

            break;
        }

        final int backslashCount = index - start;

        // Example: input "\\" at the end becomes backslash, Word-Joiner, backslash, Word-Joiner.
        if (backslashCount == 2 && isUsableToken(Token.TokenType.FORCE_LINE_BREAK) && ForceLineBreakParser.matches(input, start))
        {
            // A force line break "\\" is broken up with a Word-Joiner, then handled like a single backslash
            buffer.append('\\').append("\u2060");
            return handleSingleBackslash();
        }

        return backslashCount == 1
                ? handleSingleBackslash()
                : handleMultipleBackslashes(start);
    }

    private Action handleSingleBackslash()
    {
        // A backslash at the end of the input is followed by a Word-Joiner, so it cannot combine
        // with whatever comes after this text.
        if (index >= input.length())
        {
            buffer.append('\\').append("\u2060");
            return Action.CONTINUE_FROM_HERE;
        }

        final char c = input.charAt(index);

        if (Escape.escapedChar(c))
        {
            // Buffer a non-breaking escaped boundary
            buffer.append('\\').append("\u2060");
            return Action.CONTINUE_FROM_HERE;
        }

        buffer.append('\\');
        return Action.CONTINUE_FROM_HERE;
    }

    private Action handleMultipleBackslashes(int start)
    {
        // A run of two or more backslashes is copied verbatim. An escapable char after it is
        // copied and skipped, so it cannot start a token.
        buffer.append(input, start, index);

        if (index >= input.length())
        {
            buffer.append("\u2060");
            return Action.CONTINUE_FROM_HERE;
        }

        final char c = input.charAt(index);

        if (Escape.escapedChar(c))
        {
            buffer.append(c);
            return Action.CONTINUE_FROM_NEXT_CHAR;
        }

        return Action.CONTINUE_FROM_HERE;
    }

    private Action parseToken()
    {
        final char c = input.charAt(index);

        if (alreadyEscaped())
        {
            // An already escaped boundary char is kept as is
            if (Escape.escapedChar(c))
            {
                buffer.append(c);
                state = ProcessState.BUFFER;
                return Action.CONTINUE_FROM_NEXT_CHAR;
            }
        }

        return Token.parseToken(input, tokenType, index, context)
                .fold(this::handleTextToken, this::handleNodeToken);
    }

    private Action handleTextToken(Token.TextToken token)
    {
        // A media text token starting on the last char of the previous media node token is
        // escaped, and the marker is then cleared.
        if (tokenType == Token.TokenType.MEDIA && index == prevMediaTokenEndsAt)
        {
            buffer.append('\\');
            prevMediaTokenEndsAt = -1;
        }

        final int start = index;
        index += token.length();
        buffer.append(input, start, index);
        state = ProcessState.BUFFER;
        return Action.CONTINUE_FROM_HERE;
    }

    private Action handleNodeToken(Token.NodeToken token)
    {
        if (tokenType == Token.TokenType.MEDIA && prevMediaTokenEndsAt == -1)
        {
            prevMediaTokenEndsAt = index + token.length() - 1;
        }
        final List<Node> nodes = token.nodes();

        // A token that parses to a single unmarked Text node renders as plain text, so it is
        // copied as is.
        if (nodes.size() == 1)
        {
            final Node node = nodes.get(0);
            if (node instanceof Text)
            {
                if (((Text) node).marks().isEmpty())
                {
                    return handleRawText(token.length());
                }
            }
        }

        final char c = input.charAt(index);

        // Headings and quotes get a Word-Joiner after the first char
        if (tokenType == Token.TokenType.HEADING || tokenType == Token.TokenType.QUOTE)
        {
            buffer.append(c).append("\u2060");
        }
        else if (!alreadyEscaped() && Escape.escapedChar(c))
        {
            buffer.append('\\').append(c);
        }
        else
        {
            buffer.append(c);
        }
        // Only the token's first char is neutralised; the rest is rescanned in BUFFER state from
        // the next char.
        state = ProcessState.BUFFER;
        return Action.CONTINUE_FROM_NEXT_CHAR;
    }

    private Action handleRawText(final int len)
    {
        final int start = index;
        index += len;
        buffer.append(input, start, index);
        state = ProcessState.BUFFER;
        return Action.CONTINUE_FROM_HERE;
    }

    private boolean isUsableToken(@Nullable Token.TokenType tokenType)
    {
        return tokenType != null && !ignoreTokenTypes.contains(tokenType);
    }

    private boolean alreadyEscaped()
    {
        // Inspects the shared buffer, so content the caller wrote before this call also counts.
        return buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '\\';
    }

    enum ProcessState
    {
        NEWLINE(TextEscaper::parseNewline),
        BUFFER(TextEscaper::parseBuffer),
        TOKEN(TextEscaper::parseToken);

        private final StateHandler handler;

        ProcessState(StateHandler handler)
        {
            this.handler = handler;
        }

        Action apply(TextEscaper parser)
        {
            return handler.apply(parser);
        }
    }

    enum Action
    {
        CONTINUE_FROM_HERE,
        CONTINUE_FROM_NEXT_CHAR
    }

    interface StateHandler
    {
        Action apply(TextEscaper parser);
    }
}
