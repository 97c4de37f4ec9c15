package com.atlassian.adf.plaintext;

final class PlainTextEdits {
    private static final int NEWLINES_SAMPLED = 16;
    private static final int DENSE_NEWLINES = 20;

    private PlainTextEdits() {
    }

    /**
     * Removes chars up to and including ' ' (spaces and control chars) from both ends of the
     * region that begins at start. Text before start is kept. For example, "ab  x \n" with start 2
     * becomes "abx".
     */
    static void trim(StringBuilder text, int start) {
        int end = text.length();
        while (end > start && text.charAt(end - 1) <= ' ') {
            end--;
        }
        text.setLength(end);
        int first = start;
        while (first < end && text.charAt(first) <= ' ') {
            first++;
        }
        if (first > start) {
            text.delete(start, first);
        }
    }

    /**
     * From the first blank line on, drops every empty line, including leading and trailing newline
     * runs. A line that ends in a newline keeps it. Text before the first "\n\n" is unchanged. For
     * example, "a\n\n\nb\n\n" becomes "a\nb\n".
     */
    static void collapseNewlines(StringBuilder text, int start) {
        int blank = firstBlankLine(text, start);
        if (blank < 0) {
            return;
        }
        String suffix = text.substring(blank + 2);
        text.setLength(blank + 1);

        int cursor = 0;
        int end = suffix.length();
        while (cursor < end) {
            while (cursor < end && suffix.charAt(cursor) == '\n') {
                cursor++;
            }
            if (cursor == end) {
                return;
            }
            int newline = suffix.indexOf('\n', cursor);
            int next = newline < 0 ? end : newline + 1;
            text.append(suffix, cursor, next);
            cursor = next;
        }
    }

    /**
     * Finds the first {@code "\n\n"} bigram in {@code text} at or after {@code start}.
     *
     * <p>Newlines are checked one by one; if the first {@value #NEWLINES_SAMPLED} newlines lie
     * densely together, the rest of the text is searched with a single {@code indexOf}.
     *
     * @param text the buffer to scan
     * @param start the inclusive start offset to scan from
     * @return the offset of the {@code \n} in the first {@code "\n\n"} bigram, or {@code -1}
     */
    static int firstBlankLine(StringBuilder text, int start) {
        int end = text.length();
        int cursor = start;
        // This ends because each pass either returns or moves cursor past a newline.
        for (int sampled = 0; ; sampled++) {
            int first = text.indexOf("\n", cursor);
            if (first < 0 || first + 1 >= end) {
                return -1;
            }
            if (text.charAt(first + 1) == '\n') {
                return first;
            }
            cursor = first + 1;
            // If 16 newlines all lie within 320 chars (16 * 20) of start, lines are short, so one
            // indexOf scans the rest.
            if (sampled == NEWLINES_SAMPLED - 1 && cursor - start < DENSE_NEWLINES * NEWLINES_SAMPLED) {
                return text.indexOf("\n\n", cursor);
            }
        }
    }
}
