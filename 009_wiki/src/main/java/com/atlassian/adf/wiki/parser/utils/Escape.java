package com.atlassian.adf.wiki.parser.utils;

/**
 * Backslash escapes of the wiki markup: a backslash before a markup character makes that
 * character literal, and a backslash before U+2060 (word joiner) is a literal backslash.
 */
public class Escape {
    private static final String ESCAPED_CHARS = "!#()*+-:;?[\\]^_{|}~";
    private static final char WORD_JOINER = '\u2060';

    private Escape() {
    }

    public static boolean escapedChar(char c) {
        return ESCAPED_CHARS.indexOf(c) != -1;
    }

    /**
     * Handles the backslash at {@code index}, writing the literal text to {@code buffer}, and
     * returns the index after the escape.
     */
    public static int escapeHandler(String input, int index, StringBuilder buffer) {
        int next = index + 1;
        if (next < input.length()) {
            char c = input.charAt(next);
            if (c == WORD_JOINER) {
                buffer.append('\\');
                return next + 1;
            }
            if (escapedChar(c)) {
                buffer.append(c);
                return next + 1;
            }
        }
        buffer.append('\\');
        return next;
    }
}
