/*
 * Tokenizes a triple dash by handing the shared dash logic an em dash token and a literal "---"
 * fallback.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.Token;

public class TripleDashSymbolParser extends AbstractDashSymbolParser {
    /**
     * Both tokens have length 3, so either choice consumes the same three dashes.
     */
    private static final Token.TextToken TOKEN = new Token.TextToken(3, "\u2014");
    private static final Token.TextToken FALLBACK = new Token.TextToken(3, "---");

    public static Token parse(String input, int position, Context context) {
        return parse(input, position, TOKEN, FALLBACK);
    }
}
