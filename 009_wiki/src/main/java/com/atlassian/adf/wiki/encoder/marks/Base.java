/*
 * Shared helper that wraps text in a wiki mark token while leaving leading and trailing
 * whitespace, including non-breaking spaces, outside the token.
 */
package com.atlassian.adf.wiki.encoder.marks;

import com.atlassian.adf.util.Char;

/**
 * Some mark encoding logic is shared by multiple marks.
 */
abstract class Base {
    private Base() {
    }

    /**
     * Example with token "*": "  bold " gives "  *bold* ". Empty or all-whitespace text comes back
     * unchanged.
     */
    static String baseMarkPattern(String text, String token) {
        int len = text.length();

        if (len == 0) {
            return text;
        }

        int mark = firstNonSpaceIndex(text);
        if (mark == -1) {
            return text;
        }

        StringBuilder sb = new StringBuilder(len + 8);
        if (mark > 0) {
            sb.append(text, 0, mark);
        }
        sb.append(token);

        int pos = endingSpacesIndex(text);
        if (pos == len) {
            sb.append(text, mark, text.length()).append(token);
        } else {
            sb.append(text, mark, pos).append(token).append(text, pos, len);
        }

        return sb.toString();
    }

    private static int firstNonSpaceIndex(String text) {
        for (int count = 0; count < text.length(); count++) {
            if (!Char.isSpace(text.charAt(count)) && !Char.isNonBreakingSpace(text.charAt(count))) {
                return count;
            }
        }

        return -1;
    }

    /**
     * Precondition: text holds at least one non-space character, which stops the backward scan. It
     * returns the index just after the last such character, or the length when there is no
     * trailing space.
     */
    private static int endingSpacesIndex(String text) {
        int i = text.length() - 1;

        while (Char.isSpace(text.charAt(i)) || Char.isNonBreakingSpace(text.charAt(i))) {
            i--;
        }

        return i + 1;
    }
}
