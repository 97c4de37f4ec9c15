package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.util.Char;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.utils.TextUtils;

import java.util.List;

/**
 * Parses text between an opening and a closing symbol on one line, such as {@code *bold*}, and
 * marks it. The braced form {@code {*}bold{*}} may touch the words around it; the plain form
 * must not start or end with a space, and its closing symbol must not be followed by a letter
 * or digit. Anything else leaves the opening symbol as text.
 */
abstract class AbstractSimpleFormatParser {
    private final String open;
    private final String close;
    private final TextMark mark;

    AbstractSimpleFormatParser(String open, String close, TextMark mark) {
        this.open = open;
        this.close = close;
        this.mark = mark;
    }

    Token simpleFormat(String input, int position, Context context) {
        boolean braced = input.startsWith("{" + open + "}", position);
        String opening = braced ? "{" + open + "}" : open;
        String closing = braced ? "{" + close + "}" : close;
        int start = position + opening.length();
        int end = findClose(input, start, closing, braced);
        if (end == -1) {
            return Token.fallback(input, position);
        }
        List<Node> content = TextParser.textParser(input.substring(start, end), context)
            .ignoreTokenTypes(TextParser.BLOCK_TOKEN_TYPES)
            .parse();
        TextUtils.markIfAllowed(content, mark);
        return new Token.NodeToken(end + closing.length() - position, content);
    }

    private static int findClose(String input, int start, String closing, boolean braced) {
        if (start >= input.length() || (!braced && Char.isSpace(input.charAt(start)))) {
            return -1;
        }
        int eol = Keyword.findEndOfLine(input, start);
        for (int i = input.indexOf(closing, start + 1); i != -1 && i < eol; i = input.indexOf(closing, i + 1)) {
            if (braced) {
                return i;
            }
            int after = i + closing.length();
            if (!Char.isSpace(input.charAt(i - 1)) && input.charAt(i - 1) != '\\'
                && (after >= input.length() || !Char.isAlnum(input.charAt(after)))) {
                return i;
            }
        }
        return -1;
    }
}
