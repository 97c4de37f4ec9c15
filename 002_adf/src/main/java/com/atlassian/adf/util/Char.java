package com.atlassian.adf.util;

/**
 * Character classes used by the parsers and encoders.
 */
public class Char {
    /** Space, tab, line feed, carriage return, form feed or vertical tab. */
    public static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == '\u000B';
    }

    public static boolean isNonBreakingSpace(char c) {
        return c == '\u00A0' || c == '\u2007' || c == '\u202F';
    }

    public static boolean isLineTerminator(char c) {
        return c == '\n' || c == '\r';
    }

    /** ASCII 'A' to 'Z'. */
    public static boolean isUpper(char c) {
        return c >= 'A' && c <= 'Z';
    }

    /** ASCII '0' to '9'. */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isAlnum(char c) {
        return Character.isLetterOrDigit(c);
    }

    /** A hexadecimal digit in either case. */
    public static boolean isHexit(char c) {
        return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }


    private Char() { }
}
