package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.util.Char;
import com.atlassian.adf.wiki.parser.Token;

/**
 * Dashes that stand between spaces, or at the start or end of the input, become a dash symbol;
 * dashes that touch a word stay as they are written.
 */
abstract class AbstractDashSymbolParser {
    static Token parse(String input, int position, Token.TextToken token, Token.TextToken fallback) {
        int after = position + token.length();
        boolean spaceBefore = position == 0 || Char.isSpace(input.charAt(position - 1));
        boolean spaceAfter = after >= input.length() || Char.isSpace(input.charAt(after));
        return spaceBefore && spaceAfter ? token : fallback;
    }
}
