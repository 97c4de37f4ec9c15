/*
 * Turns exactly two backslashes at a position into a hard break; otherwise it keeps one character
 * as text.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.Token;

/**
 * Two backslashes force a line break, unless a third one follows.
 */
public class ForceLineBreakParser {
    private ForceLineBreakParser() {
    }

    public static boolean matches(String input, int position) {
        // With three backslashes, matches is false, so fallback keeps the first one as text and
        // the scan moves on by one.
        return input.startsWith("\\\\", position)
            && (position + 2 >= input.length() || input.charAt(position + 2) != '\\');
    }

    public static Token parse(String input, int position, Context context) {
        return matches(input, position) ? new Token.NodeToken(2, HardBreak.br()) : Token.fallback(input, position);
    }
}
