/*
 * Parses the text between "{{" and the first "}}" after it, on the same line, with the ignored
 * token types left as literal text. It then adds the code mark to every text node that allows it.
 * When there is no usable closing pair, the parser returns Token.fallback for the opening
 * position.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.mark.Code;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.utils.TextUtils;

import java.util.List;

/**
 * Parses {@code {{text}}} on one line into text with the code mark.
 */
public class MonospaceParser {
    /** Tokens that are not markup inside monospace text. */
    public static final List<Token.TokenType> IGNORE_TOKEN_TYPES = List.of(
        Token.TokenType.DOUBLE_DASH_SYMBOL,
        Token.TokenType.TRIPLE_DASH_SYMBOL,
        Token.TokenType.QUADRUPLE_DASH_SYMBOL,
        Token.TokenType.RULER,
        Token.TokenType.LIST,
        Token.TokenType.TABLE,
        Token.TokenType.HEADING,
        Token.TokenType.QUOTE,
        Token.TokenType.EMOJI,
        Token.TokenType.LINK_TEXT,
        Token.TokenType.ISSUE_KEY,
        Token.TokenType.MONOSPACE);

    private MonospaceParser() {
    }

    public static Token parse(String input, int position, Context context) {
        int start = position + 2;
        int end = input.indexOf("}}", start);
        // end <= start covers a missing close, where indexOf gives -1, and an empty "{{}}", where
        // end equals start. A close found after the end of the line is refused too.
        if (end <= start || end > Keyword.findEndOfLine(input, start)) {
            return Token.fallback(input, position);
        }
        List<Node> content = TextParser.textParser(input.substring(start, end), context)
            .ignoreTokenTypes(IGNORE_TOKEN_TYPES)
            .includeLeadingSpace()
            .parse();
        TextUtils.markIfAllowed(content, Code.code());
        // The length counts both brace pairs: "{{ab}}" at position 0 gives start 2, end 4 and a
        // length of 6.
        return new Token.NodeToken(end + 2 - position, content);
    }
}
