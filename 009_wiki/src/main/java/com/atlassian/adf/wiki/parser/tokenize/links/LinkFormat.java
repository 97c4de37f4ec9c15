/*
 * Tokenizes a bracketed wiki link that starts at an opening '['. It finds the closing ']' on the
 * same line, parses the inner text into a ContentLink and asks LinkResolver for a token. If
 * nothing resolves, the whole bracketed text is reparsed as ordinary text with dash symbols,
 * tables, rulers and links switched off. With no valid closing bracket only the '[' is consumed,
 * as literal text.
 */
package com.atlassian.adf.wiki.parser.tokenize.links;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;

import java.util.List;
import java.util.Set;

public class LinkFormat {
    private static final Token.TextToken FALLBACK = new Token.TextToken(1, "[");

    /**
     * Token types turned off when reparsing an unresolved link, so its text does not become
     * another link, table, ruler or dash symbol.
     */
    public static final Set<Token.TokenType> IGNORE_TOKEN_TYPES = Set.of(
            Token.TokenType.DOUBLE_DASH_SYMBOL,
            Token.TokenType.TRIPLE_DASH_SYMBOL,
            Token.TokenType.QUADRUPLE_DASH_SYMBOL,
            Token.TokenType.TABLE,
            Token.TokenType.RULER,
            Token.TokenType.LINK_TEXT,
            Token.TokenType.LINK_FORMAT);

    public static Token parse(String input, int position, Context context) {
        final int end = findEndOfLink(input, position);
        if (end == -1) {
            return FALLBACK;
        }

        // Strips both brackets: for "[abc]" at position 0, end is 4 and the content is "abc".
        final LinkParser.ContentLink content = LinkParser.parseContentLink(input.substring(position + 1, end));

        final Token resolvedLink = LinkResolver.resolveLink(content, context).orElse(null);
        if (resolvedLink != null) {
            return resolvedLink;
        }

        // Unresolved link: parse the bracketed text, brackets included, as plain text
        final String text = input.substring(position, end + 1);
        final List<Node> nodes = TextParser.textParser(text, context).ignoreTokenTypes(IGNORE_TOKEN_TYPES).parse();
        // The length covers both brackets, so the caller moves past the whole span.
        return new Token.NodeToken(text.length(), nodes);
    }

    /**
     * Returns the index of the first ']' after position, or -1 when a '[', CR or LF comes first or
     * the input runs out.
     */
    private static int findEndOfLink(String input, int position) {
        final int start = position + 1;
        final int len = input.length();
        // Rejects an empty "[]" and a '[' at the very end of the input.
        if (start >= len || input.charAt(start) == ']') {
            return -1;
        }

        int i = start;
        while (true) {
            final char c = input.charAt(i);
            switch (c) {
                case ']':
                    return i;
                case '[':
                case '\r':
                case '\n':
                    return -1;
                default:
                    if (++i >= len) {
                        return -1;
                    }
            }
        }
    }
}
