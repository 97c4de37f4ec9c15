/*
 * Measures the newline at a position and returns how many characters it spans.
 */
package com.atlassian.adf.wiki.parser.tokenize;

public class WhitespaceParser {

    private WhitespaceParser() {
    }

    public static int parseNewlineOnly(String input, final int pos) {
        if (pos < input.length()) {
            switch (input.charAt(pos)) {
                case '\n':
                    return 1;
                case '\r':
                    // A CR followed by LF counts as one newline of 2 characters; a lone CR counts
                    // as 1.
                    return input.length() > pos + 1 && input.charAt(pos + 1) == '\n' ? 2 : 1;
                default:
            }
        }

        // A position past the end, or any other character, yields 0, meaning there is no newline
        // here.
        return 0;
    }
}
