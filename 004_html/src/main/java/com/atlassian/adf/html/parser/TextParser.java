package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.util.Char;

import java.util.stream.Stream;

import org.jsoup.nodes.TextNode;

/**
 * Common text parsing.
 */
class TextParser {
    /**
     * With keepWhitespace the whole text is kept verbatim. Empty results are dropped, so no empty
     * Text node is ever emitted.
     */
    static Stream<Text> parseText(HtmlParser htmlParser, TextNode html) {
        final String text = htmlParser.keepWhitespace()
                ? html.getWholeText()
                : collapseWhitespace(html);

        // skip empty text
        return Stream.of(text)
                .filter(string -> !string.isEmpty())
                .map(com.atlassian.adf.model.node.Text::text);
    }

    private static String collapseWhitespace(TextNode html) {
        // collapse consecutive whitespace to a single blank,
        // also convert &nbsp; to plain whitespace for this purpose.
        final String raw = html.getWholeText();

        // Jsoup's text() collapses whitespace itself. The manual pass below runs only when a
        // non-breaking space is present, and collapses the same way.
        if (raw.indexOf('\u00A0') == -1) {
            // no non-breaking space, let jsoup normalise the whitespace
            return html.text();
        }

        for (int i = 0; i < raw.length(); i++) {
            if (Char.isSpace(raw.charAt(i))) {
                return new CollapseWhitespace(raw, i).process();
            }
        }
        // No space character at all, so the text is returned unchanged.
        return raw;
    }

    /**
     * Replaces each run of spaces with one blank. mark is the start of the current non-space run,
     * or -1 while inside spaces. "a  b" gives "a b". A leading or trailing run keeps one blank ("
     * a  " gives " a "), so a space before the next element stays.
     */
    static class CollapseWhitespace {
        private final String raw;
        private final StringBuilder sb;
        private int mark = -1;
        private int pos;

        CollapseWhitespace(String raw, int firstSpace) {
            this.raw = raw;
            this.sb = new StringBuilder(raw.length());
            this.pos = firstSpace;
        }

        String process() {
            if (pos > 0) {
                sb.append(raw, 0, pos);
            }
            final int len = raw.length();
            while (++pos < len) {
                if (Char.isSpace(raw.charAt(pos))) {
                    if (mark == -1) {
                        continue;
                    }
                    // append from mark to the last whitespace
                    sb.append(raw, mark, pos);
                    mark = -1;
                } else {
                    if (mark == -1) {
                        sb.append(' ');
                        mark = pos;
                    }
                }
            }
            if (mark >= 0) {
                sb.append(raw, mark, len);
            } else {
                sb.append(' ');
            }
            return sb.toString();
        }
    }
}
