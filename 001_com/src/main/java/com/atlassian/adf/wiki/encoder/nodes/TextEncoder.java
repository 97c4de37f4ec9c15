package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.wiki.context.FeatureFlag;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;
import com.atlassian.adf.wiki.encoder.marks.CodeEncoder;
import com.atlassian.adf.wiki.encoder.marks.EmEncoder;
import com.atlassian.adf.wiki.encoder.marks.LinkEncoder;
import com.atlassian.adf.wiki.encoder.marks.StrikeEncoder;
import com.atlassian.adf.wiki.encoder.marks.StrongEncoder;
import com.atlassian.adf.wiki.encoder.marks.SubSupEncoder;
import com.atlassian.adf.wiki.encoder.marks.TextColorEncoder;
import com.atlassian.adf.wiki.encoder.marks.UnderlineEncoder;
import com.atlassian.adf.wiki.parser.TextEscaper;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.tokenize.Keyword;
import com.atlassian.adf.wiki.parser.tokenize.MonospaceParser;
import com.atlassian.adf.wiki.parser.tokenize.links.LinkFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class TextEncoder
{
    private static final String CODE_MACRO = "{code}";
    /**
     * Only the macro name matching the block kind is broken up: {code} when the block has a
     * language, {noformat} otherwise.
     */
    private static final String CODE_MACRO_REPLACEMENT = "{co\u2060de}"; // Contains Word-Joiner character
    private static final String NOFORMAT_MACRO = "{noformat}";
    private static final String NOFORMAT_MACRO_REPLACEMENT = "{nofo\u2060rmat}"; // Contains Word-Joiner character

    public static final FeatureFlag IMPROVED_ESCAPING = new FeatureFlag(TextEncoder.class, "IMPROVED_ESCAPING");

    /**
     * The node is cast without a check, so this encoder must only be registered for Text nodes;
     * any other node type throws ClassCastException.
     */
    public static final NodeEncoder TEXT = encoder -> new TextEncoder((Text) encoder.node(), encoder).encode();

    private final Encoder encoder;
    private final Map<String, Mark> marks;
    /**
     * Rewritten in place: first by escaping, then by each mark encoder in turn.
     */
    private String text;

    private TextEncoder(Text text, Encoder encoder)
    {
        this.text = text.text();
        this.encoder = encoder;
        // Collectors.toMap throws IllegalStateException on a duplicate key, so a Text carrying two
        // marks of the same element type fails here.
        this.marks = text.marks().stream()
                .collect(Collectors.toMap(Element::elementType, Function.identity()));
    }

    private void escapeIfNeeded()
    {
        if (encoder.context().isEnabled(IMPROVED_ESCAPING))
        {
            escapeNew();
            return;
        }

        escapeOld();
    }

    private void escapeOld()
    {
        // Text contained by a code block is not escaped
        if (encoder.parent().map(CodeBlock.class::isInstance).orElse(false))
        {
            return;
        }

        // Text with a code mark is not escaped here
        if (marks.containsKey("code"))
        {
            return;
        }

        text = new Escaper(text)
                .escape();
    }

    private void escapeNew()
    {
        @Nullable
        final CodeBlock codeBlock = encoder.parent()
                .filter(CodeBlock.class::isInstance)
                .map(CodeBlock.class::cast)
                .orElse(null);
        if (codeBlock != null)
        {
            escapeLiteralCodeBlock(codeBlock.language().isPresent());
            return;
        }

        escapeLiteralText();
    }

    private void escapeLiteralCodeBlock(boolean hasLanguage)
    {
        // Empty text needs no work, and the trailing-backslash check below would throw on it.
        if (text.isEmpty())
        {
            return;
        }

        if (hasLanguage)
        {
            text = replaceAllUnescaped(text, CODE_MACRO, CODE_MACRO_REPLACEMENT);
        }
        else
        {
            text = replaceAllUnescaped(text, NOFORMAT_MACRO, NOFORMAT_MACRO_REPLACEMENT);
        }

        // If last char is backslash, then the macro end notation gets eaten, so add a trailing new-line
        if (text.charAt(text.length() - 1) == '\\')
        {
            text += '\n';
        }
    }

    private void escapeLiteralText()
    {
        // A code mark wins over a link mark when both are present; each then only reserves the
        // symbols that would end its own syntax.
        if (marks.containsKey("code"))
        {
            escapeLiteral(MonospaceParser.IGNORE_TOKEN_TYPES, Set.of("}}"));
        }
        else if (marks.containsKey("link"))
        {
            escapeLiteral(LinkFormat.IGNORE_TOKEN_TYPES, Set.of("|", "]"));
        }
        else
        {
            escapeLiteral(encoder.ignoreTokenTypes(), Collections.emptySet());
        }
    }

    private void escapeLiteral(Collection<Token.TokenType> ignoreTokenTypes, Collection<String> reservedSymbols)
    {
        // Reserve extra room for the added escape characters
        final StringBuilder buffer = new StringBuilder(text.length() + 256);
        TextEscaper.escape(text, encoder.context(), ignoreTokenTypes, reservedSymbols, buffer);
        text = buffer.toString();
    }

    private void applyMark(String markType, Encoder.MarkEncoder encoder)
    {
        final Mark mark = marks.get(markType);
        if (null != mark)
        {
            text = encoder.encode(mark, text);
        }
    }

    private String encode()
    {
        // Escaping runs before any mark is applied, so syntax added by the mark encoders is never
        // escaped.
        escapeIfNeeded();

        // Marks are applied in a fixed order
        applyMark("em", EmEncoder.EM);
        applyMark("strike", StrikeEncoder.STRIKE);
        applyMark("strong", StrongEncoder.STRONG);
        applyMark("subsup", SubSupEncoder.SUBSUP);
        applyMark("underline", UnderlineEncoder.UNDERLINE);
        applyMark("textColor", TextColorEncoder.TEXT_COLOR);
        applyMark("link", LinkEncoder.switching(encoder));
        applyMark("code", CodeEncoder.CODE);

        return text;
    }

    /**
     * Replaces every occurrence of the needle that is not preceded by a backslash.
     */
    private static String replaceAllUnescaped(String haystack, String needle, String replacement)
    {
        // An occurrence counts as escaped whenever the char before it is a backslash, however many
        // backslashes precede it. If none is unescaped, the input instance is returned without
        // copying.
        int pos = haystack.indexOf(needle);
        while (true)
        {
            if (pos == -1)
            {
                return haystack;
            }

            if (pos == 0 || haystack.charAt(pos - 1) != '\\')
            {
                break;
            }

            // Searching from pos + 1 also finds occurrences that overlap the escaped one.
            pos = haystack.indexOf(needle, pos + 1);
        }

        // Example: "a{code}b" with needle "{code}" becomes "a" + replacement + "b".
        StringBuilder sb = new StringBuilder(haystack.length());
        if (pos > 0)
        {
            sb.append(haystack, 0, pos);
        }

        sb.append(replacement);

        pos += needle.length();

        // Start of the input not yet copied into sb.
        int mark = pos;

        while (pos < haystack.length())
        {
            pos = haystack.indexOf(needle, pos);
            if (pos == -1)
            {
                break;
            }

            // pos is at least needle.length() here, so pos - 1 is in range. An escaped match is
            // skipped by its whole length, so overlapping matches inside it are not tried.
            if (haystack.charAt(pos - 1) == '\\')
            {
                pos += needle.length();
                continue;
            }

            if (pos > mark)
            {
                sb.append(haystack, mark, pos);
            }

            sb.append(replacement);
            pos += needle.length();
            mark = pos;
        }

        if (mark < haystack.length())
        {
            sb.append(haystack, mark, haystack.length());
        }

        return sb.toString();
    }

    /**
     * Used only by the older escaping path. text[mark, pos) is pending copy; buffer is created on
     * the first insertion, so text needing no escapes is returned as the same instance.
     */
    static class Escaper
    {
        private final String text;

        boolean escaped = false;
        int mark = 0;
        int pos = 0;

        @Nullable
        private StringBuilder buffer;

        Escaper(String text)
        {
            this.text = text;
        }

        private String escape()
        {
            final int len = text.length();

            while (pos < len)
            {
                char c = text.charAt(pos);

                // Inside a backslash run every char is passed over unchanged; the first
                // non-backslash char after the run is skipped too and ends the run.
                if (escaped)
                {
                    if (c != '\\')
                    {
                        escaped = false;
                    }

                    pos++;
                    continue;
                }

                switch (c)
                {
                    case '\\':
                    {
                        escaped = true;
                        break;
                    }

                    case '{':
                    {
                        handleMacro();
                        continue;
                    }

                    case '[':
                    {
                        // A trailing '[' has no following char to inspect and is kept as is.
                        if (pos + 1 >= text.length())
                        {
                            break;
                        }

                        switch (text.charAt(pos + 1))
                        {
                            case '^':
                            {
                                handleMediaGroup();
                                continue;
                            }

                            case '~':
                            {
                                handleMention();
                                continue;
                            }
                        }
                        break;
                    }

                    case '!':
                    {
                        handleMedia();
                        continue;
                    }
                }

                pos++;
            }

            StringBuilder buffer = this.buffer;
            if (null == buffer)
            {
                return text;
            }

            if (mark < len)
            {
                buffer.append(text, mark, len);
            }

            return buffer.toString();
        }

        /**
         * Flushes pending input up to pos, then inserts a backslash, so the char at pos is written
         * escaped on the next flush.
         */
        private void markAndEscape()
        {
            StringBuilder buffer = this.buffer;
            if (null == buffer)
            {
                buffer = new StringBuilder(text.length());
                this.buffer = buffer;
            }

            if (pos > mark)
            {
                buffer.append(text, mark, pos);
                mark = pos;
            }

            buffer.append('\\');
        }

        /**
         * Example: "!img.png!" becomes "\!img.png\!". A space before the closing '!', or "!!",
         * leaves the text unescaped; pos then moves past the opening '!' only.
         */
        private void handleMedia()
        {
            for (int i = pos + 1; i < text.length(); i++)
            {
                char c = text.charAt(i);

                if (c == ' ')
                {
                    break;
                }

                if (c == '!')
                {
                    if (i > pos + 1)
                    {
                        markAndEscape();
                        pos = i;
                        markAndEscape();
                    }
                    break;
                }
            }

            pos++;
        }

        /**
         * Example: "[^file]" becomes "\[^file\]". A space or an empty "[^]" leaves it unchanged.
         */
        private void handleMediaGroup()
        {
            for (int i = pos + 2; i < text.length(); i++)
            {
                char c = text.charAt(i);

                if (c == ' ')
                {
                    break;
                }

                if (c == ']')
                {
                    if (i > pos + 2)
                    {
                        markAndEscape();
                        pos = i;
                        markAndEscape();
                    }
                    break;
                }
            }

            pos++;
        }

        /**
         * Example: "[~name" becomes "\[~name"; both marker chars are skipped.
         */
        private void handleMention()
        {
            markAndEscape();
            pos += 2;
        }

        private void handleMacro()
        {
            final Keyword.Symbol macro = Keyword.resolveMacroSymbol(text, pos).orElse(null);

            if (null != macro)
            {
                markAndEscape();
                // Skips the brace plus the resolved symbol's length, so the macro name is not
                // scanned again.
                pos += 1 + macro.length();
            }
            else
            {
                pos++;
            }
        }
    }
}
