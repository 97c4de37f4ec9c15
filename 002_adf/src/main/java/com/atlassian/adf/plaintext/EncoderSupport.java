/*
 * Static helpers shared by the plain-text encoders; all of them edit the sink's StringBuilder in
 * place. They join children with a delimiter or newlines and handle blank lines by the configured
 * style. They group linked inline children into runs so a link URL is written once after each run.
 * They also patch written text afterwards by inserting prefixes, trimming, or moving it onto its
 * own line. Many helpers record the builder length before writing and edit from that mark
 * afterwards, so they depend on out.text() returning the same live builder across calls.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.node.MediaInline;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.model.node.unsupported.UnsupportedNode;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

final class EncoderSupport {
    private EncoderSupport() {
    }

    /**
     * The delimiter goes only between children, so an empty list writes nothing and a single child
     * gets no delimiter.
     */
    static void appendJoined(PlainTextSink out, List<? extends Node> content, String delimiter, NodeEncoder encoder) {
        for (int i = 0; i < content.size(); i++) {
            if (i > 0) {
                out.append(delimiter);
            }

            encoder.append(out, content.get(i));
        }
    }

    /**
     * Collapsing runs only from the start of this call's output, so text written earlier is never
     * altered.
     */
    static void appendBlocks(
            PlainTextSink out, List<? extends Node> content, NodeEncoder encoder,
            PlainTextConfig.BlankLineStyle blankLines) {
        var text = out.text();
        var start = text.length();

        appendLines(out, content, encoder, blankLines);

        if (blankLines == PlainTextConfig.BlankLineStyle.COLLAPSED) {
            PlainTextEdits.collapseNewlines(text, start);
        }
    }

    static void appendLines(
            PlainTextSink out, List<? extends Node> content, NodeEncoder encoder,
            PlainTextConfig.BlankLineStyle blankLines) {
        // Styles other than CONTENT_ONLY put exactly one newline between children even when a
        // child writes nothing, which can leave empty lines.
        if (blankLines != PlainTextConfig.BlankLineStyle.CONTENT_ONLY) {
            for (int i = 0; i < content.size(); i++) {
                if (i > 0) {
                    out.append('\n');
                }

                encoder.appendBlockChild(out, content.get(i));
            }

            return;
        }

        // CONTENT_ONLY adds a newline before a child only when this call's output so far does not
        // already end in one, and removes it again if the child wrote nothing. For example,
        // children "a", "" and "b" give "a\nb".
        var text = out.text();
        var start = text.length();

        for (int i = 0; i < content.size(); i++) {
            var before = text.length();
            var separated = startContentLine(text, start);

            encoder.appendBlockChild(out, content.get(i));
            endContentLine(text, before, separated);
        }
    }

    /**
     * Returns whether a newline was added, so endContentLine knows it may remove it. Nothing is
     * added at the start of this call's output or right after a newline.
     */
    static boolean startContentLine(StringBuilder text, int start) {
        var end = text.length();

        if (end == start || text.charAt(end - 1) == '\n') {
            return false;
        }

        text.append('\n');

        return true;
    }

    static void endContentLine(StringBuilder text, int before, boolean separated) {
        // Drops the separating newline again when the child wrote nothing after it
        if (separated && text.length() == before + 1) {
            text.setLength(before);
        }
    }

    /**
     * Under TEXT_AND_URL, text and inline media are written here instead of through the encoder,
     * so no URL is written per child. Each run of neighbouring children sharing one href gets a
     * single " (href)" after the run.
     */
    static void appendInline(
            PlainTextSink out, List<? extends Node> content, PlainTextConfig config, NodeEncoder encoder) {
        var text = out.text();
        var start = text.length();
        var urls = config.links() == PlainTextConfig.LinkStyle.TEXT_AND_URL;
        var previousNodeWasMention = false;

        // Link of the current run of consecutive children sharing the same href
        @Nullable
        Link run = null;
        int runStart = 0;

        for (int i = 0; i < content.size(); i++) {
            var child = content.get(i);
            var link = urls ? runLinkOf(child) : null;

            // A run ends at a child with no link or a different href, and its URL is written
            // before that child's text.
            if (run != null && (link == null || !link.href().equals(run.href()))) {
                appendLinkUrl(out, config, run, runStart);

                run = null;
            }

            var mark = text.length();

            if (urls && child instanceof Text textNode) {
                out.append(textNode.text());
            } else if (urls && child instanceof MediaInline media) {
                MediaEncoder.appendMediaInlineLabel(out, media, config.media());
            } else {
                encoder.appendInlineChild(out, child);
            }

            var written = text.length() - mark;

            // A space is forced after a mention unless the next child's output already starts with
            // one. A child that writes nothing still gets the space.
            if (previousNodeWasMention && (written == 0 || text.charAt(mark) != ' ')) {
                text.insert(mark, ' ');
            }

            if (link != null && run == null) {
                run = link;
                // The run starts where this child's own text begins, after any inserted mention
                // space, because written was measured before that insertion.
                runStart = text.length() - written;
            }

            previousNodeWasMention = child instanceof Mention;
        }

        // Flushes the URL of a run that reaches the end of the list.
        if (run != null) {
            appendLinkUrl(out, config, run, runStart);
        }

        // Trimming starts at this call's start mark, so earlier output is untouched.
        PlainTextEdits.trim(text, start);
    }

    @Nullable
    private static Link runLinkOf(Node node) {
        // Inline media take their link from linkMark; any other node can contribute a link only as
        // Text carrying a link mark.
        if (node instanceof MediaInline media) {
            return media.linkMark().orElse(null);
        }

        return linkOf(node);
    }

    @Nullable
    static Link linkOf(Node node) {
        return node instanceof Text text && text.mark(MarkKey.link()).orElse(null) instanceof Link link
                ? link
                : null;
    }

    /**
     * Writes nothing when there is no link, the style is not TEXT_AND_URL, the href is blank, or
     * the text written since textStart already shows the URL.
     */
    static void appendLinkUrl(PlainTextSink out, PlainTextConfig config, @Nullable Link link, int textStart) {
        if (link == null || config.links() != PlainTextConfig.LinkStyle.TEXT_AND_URL) {
            return;
        }

        var href = link.href();

        if (href.isBlank() || showsUrl(out.text(), textStart, href)) {
            return;
        }

        out.append(' ').append('(').append(href).append(')');
    }

    private static boolean showsUrl(StringBuilder text, int start, String href) {
        var length = text.length() - start;
        var from = href.length() - length;

        // The written text must be the href itself, or the href without its "http://", "https://" or "mailto:" prefix
        if (from != 0
                && !(from == "http://".length() && href.startsWith("http://"))
                && !(from == "https://".length() && href.startsWith("https://"))
                && !(from == "mailto:".length() && href.startsWith("mailto:"))) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (text.charAt(start + i) != href.charAt(from + i)) {
                return false;
            }
        }

        return true;
    }

    static void appendFallback(PlainTextSink out, Node node, NodeEncoder encoder, PlainTextConfig config) {
        // Content nodes fall back to their children encoded as blocks; any other node falls back
        // to text chosen by the unsupported style.
        if (node instanceof ContentNode<?, ?> contentNode) {
            appendBlocks(out, (List<? extends Node>) contentNode.content(), encoder, config.blankLines());
        } else {
            out.append(unsupportedText(node, config.unsupported()));
        }
    }

    static String unsupportedText(Node node) {
        var sb = new StringBuilder();

        UnsupportedNode.appendPlainTextForUnsupportedNode(node, sb);

        return sb.toString();
    }

    /**
     * Styles other than NODE_TYPE take the map's "text" entry, then attrs.text, and otherwise
     * return an empty string.
     */
    static String unsupportedText(Node node, PlainTextConfig.UnsupportedStyle style) {
        if (style == PlainTextConfig.UnsupportedStyle.NODE_TYPE) {
            return unsupportedText(node);
        }

        var map = node.toMap();

        // Use the node's own "text", falling back to the "text" attribute
        Object text = map.get("text");

        if (text == null && map.get("attrs") instanceof Map<?, ?> attrs) {
            text = attrs.get("text");
        }

        return text != null ? text.toString() : "";
    }

    /**
     * Inserts the prefix at mark only when something was written after mark.
     */
    static void prefixIfAny(PlainTextSink out, int mark, char prefix) {
        var text = out.text();

        if (text.length() > mark) {
            text.insert(mark, prefix);
        }
    }

    /**
     * Inserts the prefix after every newline from start onward, except a newline that ends the
     * text, so the first line is left as it is. The loop moves past the inserted prefix before
     * searching again. For example, "a\n\nb" from 0 with "> " becomes "a\n>\n> b".
     */
    static void prefixLines(StringBuilder text, int start, String prefix) {
        var empty = prefix.stripTrailing();
        // Prefix inserted after the latest newline; empty lines get it without trailing whitespace
        var line = "";

        for (var newline = text.indexOf("\n", start); newline >= 0;
                newline += line.length(), newline = text.indexOf("\n", newline + 1)) {
            var nextLine = newline + 1;

            if (nextLine == text.length()) {
                return;
            }

            line = text.charAt(nextLine) == '\n' ? empty : prefix;
            text.insert(nextLine, line);
        }
    }

    /**
     * Makes the text written since {@code mark} start on a line of its own: leading newlines are reduced to one, a
     * newline is inserted if there is none, and text consisting only of newlines is removed.
     */
    static void onItsOwnLine(PlainTextSink out, int mark) {
        var text = out.text();
        var first = mark;

        while (first < text.length() && text.charAt(first) == '\n') {
            first++;
        }

        if (first == text.length()) {
            text.setLength(mark);
        } else if (first == mark) {
            text.insert(mark, '\n');
        } else {
            // For example, with "\n\n\nbody" written after mark, first lands on 'b' and the delete
            // keeps only the last of the three newlines.
            text.delete(mark, first - 1);
        }
    }
}
