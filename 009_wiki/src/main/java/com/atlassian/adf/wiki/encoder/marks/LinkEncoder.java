package com.atlassian.adf.wiki.encoder.marks;

import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.context.FeatureFlag;
import com.atlassian.adf.wiki.encoder.Encoder;

/**
 * Encoder for link marks.
 */
public abstract class LinkEncoder
{
    public static final FeatureFlag USE_TITLE = new FeatureFlag(LinkEncoder.class, "USE_TITLE");

    @Deprecated(forRemoval = true, since = "2.0.8")
    public static final FeatureFlag SWAP_LEADING_WHITESPACE =
            new FeatureFlag(LinkEncoder.class, "SWAP_LEADING_WHITESPACE_FROM_LINK_TEXT");

    /**
     * Title is ignored here, so a link always becomes "[text|href]".
     */
    public static final Encoder.MarkEncoder LINK = (mark, text) ->
    {
        Link link = Cast.unsafeCast(mark);
        return '[' + text + '|' + link.href() + ']';
    };

    /**
     * The title goes in a third segment only when present; text "docs", href "h", title "a]b"
     * gives "[docs|h|a\]b]".
     */
    public static final Encoder.MarkEncoder LINK_WITH_TITLE = (mark, text) ->
    {
        Link link = Cast.unsafeCast(mark);
        StringBuilder sb = new StringBuilder("[").append(text).append('|').append(link.href());
        link.title().map(LinkEncoder::escapeTitle).ifPresent(title -> sb.append('|').append(title));
        return sb.append(']').toString();
    };

    /**
     * Returns a {@link Encoder.MarkEncoder} that determines which link encoding to apply dynamically
     * depending on the presence/absence of a link title.
     * <p>
     * This also handles the case where, like most of the wiki markup, the link must be preceded with a whitespace.
     *
     * @param encoder the current encoder
     * @return an encoder for apply appropriate link encoding for the current link mark
     */
    public static Encoder.MarkEncoder switching(final Encoder encoder)
    {
        Context context = encoder.context();
        return (mark, text) -> {
            Link link = Cast.unsafeCast(mark);

            // Leading whitespace is moved outside the brackets so the link markup itself follows
            // whitespace. "  foo" gives "  [foo|href]", and all-whitespace text leaves an empty
            // link text.
            String leadingWhitespace = "";
            String processedText = text;
            if (text != null) {
                int whitespaceCount = 0;
                while (whitespaceCount < text.length() && Character.isWhitespace(text.charAt(whitespaceCount))) {
                    whitespaceCount += 1;
                }

                if (whitespaceCount > 0) {
                    leadingWhitespace = text.substring(0, whitespaceCount);
                    processedText = text.substring(whitespaceCount);
                }
            }

            // The title is used only when the link has one and USE_TITLE is enabled; otherwise it
            // is dropped.
            Encoder.MarkEncoder selectedEncoder = link.title().isPresent() && context.isEnabled(USE_TITLE)
                    ? LINK_WITH_TITLE
                    : LINK;
            return  leadingWhitespace + selectedEncoder.encode(mark, processedText);
        };
    }

    /**
     * Puts a backslash before every ']' so it cannot close the link early; "a]b]" becomes
     * "a\]b\]". Titles without ']' are returned as they are.
     */
    private static String escapeTitle(String title)
    {
        int pos = title.indexOf(']');
        if (pos == -1)
        {
            return title;
        }
        StringBuilder sb = new StringBuilder(title.length() + 16);
        if (pos > 0)
        {
            sb.append(title, 0, pos);
        }
        sb.append('\\');
        // mark always points at an already escaped ']', so each copied segment starts with that
        // bracket.
        int mark = pos;
        while (mark < title.length())
        {
            // Searching from mark + 1 keeps the bracket just escaped from being found again.
            pos = title.indexOf(']', mark + 1);
            if (pos == -1)
            {
                break;
            }
            sb.append(title, mark, pos).append('\\');
            mark = pos;
        }
        sb.append(title, mark, title.length());
        return sb.toString();
    }
}
