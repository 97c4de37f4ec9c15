/*
 * Encodes a text node by first escaping its text and then wrapping it with each mark encoder in a
 * fixed order. The IMPROVED_ESCAPING flag in the encoder's context picks the escaping mode. In the
 * new mode, text in a code block only has its closing macro neutralised, while other text goes
 * through TextEscaper with rules that depend on the code or link mark. The old mode uses the
 * nested Escaper, which puts a backslash before media, media-group, mention and macro openings.
 * Each step rewrites the shared text field, so the mark order decides the nesting: em ends up
 * innermost and code outermost.
 */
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

public class TextEncoder {
    private static final String CODE_MACRO = "{code}";

    /**
     * A variant that no longer matches the literal macro text, so it cannot close the surrounding
     * code block.
     */
    private static final String CODE_MACRO_REPLACEMENT = "{co\u2060de}";

    private static final String NOFORMAT_MACRO = "{noformat}";

    private static final String NOFORMAT_MACRO_REPLACEMENT = "{nofo\u2060rmat}";

    public static final FeatureFlag IMPROVED_ESCAPING = new FeatureFlag(TextEncoder.class, "IMPROVED_ESCAPING");

    public static final NodeEncoder TEXT = encoder -> new TextEncoder((Text) encoder.node(), encoder).encode();

    private final Encoder encoder;
    private final Map<String, Mark> marks;
    /**
     * Rewritten in place by escaping and then by each applied mark.
     */
    private String text;

    private TextEncoder(Text text, Encoder encoder) {
        this.text = text.text();
        this.encoder = encoder;
        // Marks are keyed by element type; Collectors.toMap throws IllegalStateException if two
        // marks share a type.
        this.marks = text.marks().stream().collect(
            Collectors.toMap(Element::elementType, Function.identity()));
    }

    private void escapeIfNeeded() {
        if (encoder.context().isEnabled(IMPROVED_ESCAPING)) {
            escapeNew();
        }
        else {
            escapeOld();
        }
    }

    private void escapeOld() {
        // Text in a codeBlock is not escaped
        if (encoder.parent().map(CodeBlock.class::isInstance).orElse(false)) {
            return;
        }

        // In the old mode, text carrying a code mark is left unescaped before CodeEncoder wraps
        // it.
        if (marks.containsKey("code")) {
            return;
        }
        text = new Escaper(text).escape();
    }

    private void escapeNew() {
        CodeBlock codeBlock = encoder.parent()
            .filter(CodeBlock.class::isInstance)
            .map(CodeBlock.class::cast)
            .orElse(null);
        if (codeBlock != null) {
            escapeLiteralCodeBlock(codeBlock.language().isPresent());
        }
        else {
            escapeLiteralText();
        }
    }

    private void escapeLiteralCodeBlock(boolean hasLanguage) {
        if (text.isEmpty()) {
            // Empty code block contents shouldn't be escaped
            return;
        }
        if (hasLanguage) {
            // A code block with a language is neutralised for "{code}", and one without a language
            // for "{noformat}".
            text = replaceAllUnescaped(text, CODE_MACRO, CODE_MACRO_REPLACEMENT);
        }
        else {
            text = replaceAllUnescaped(text, NOFORMAT_MACRO, NOFORMAT_MACRO_REPLACEMENT);
        }
        // A trailing backslash gets a newline after it, so it no longer sits right against
        // whatever text follows the block content.
        if (text.charAt(text.length() - 1) == '\\') {
            text = text + '\n';
        }
    }

    private void escapeLiteralText() {
        if (marks.containsKey("code")) {
            // Inside monospace, only "}}" is reserved, and the token types that monospace parsing
            // ignores are passed along.
            escapeLiteral(MonospaceParser.IGNORE_TOKEN_TYPES, Set.of("}}"));
        }
        else if (marks.containsKey("link")) {
            escapeLiteral(LinkFormat.IGNORE_TOKEN_TYPES, Set.of("|", "]"));
        }
        else {
            // Plain text uses the token types that the current encoder context ignores, with no
            // reserved symbols.
            escapeLiteral(encoder.ignoreTokenTypes(), Collections.emptySet());
        }
    }

    private void escapeLiteral(Collection<Token.TokenType> ignoreTokenTypes, Collection<String> reservedSymbols) {
        // The capacity is only a starting size; StringBuilder grows if escaping adds more.
        StringBuilder buffer = new StringBuilder(text.length() + 256); // should be enough
        TextEscaper.escape(text, encoder.context(), ignoreTokenTypes, reservedSymbols, buffer);
        text = buffer.toString();
    }


    /**
     * Marks absent from the node leave text untouched, so each call is a no-op unless that mark
     * type is present.
     */
    private void applyMark(String typeName, Encoder.MarkEncoder encoder) {
        Mark mark = marks.get(typeName);
        if (mark != null) {
            text = encoder.encode(mark, text);
        }
    }

    private String encode() {
        // Escaping must come first so that the markup added by the marks is not itself escaped.
        escapeIfNeeded();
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
     * Replaces every occurrence of needle not directly preceded by a backslash, leaving escaped
     * ones intact. For example, in "a\{code}b{code}" the match at index 2 follows '\' and is
     * skipped, and the one at 9 follows 'b' and is replaced, giving "a\{code}b" plus the
     * replacement. With no unescaped match, the original string is returned.
     */
    private static String replaceAllUnescaped(String haystack, String needle, String replacement) {
        int pos = haystack.indexOf(needle);
        while (pos != -1) {
            if (pos == 0 || haystack.charAt(pos - 1) != '\\') {
                break; // Found an unescaped occurrence
            }
            pos = haystack.indexOf(needle, pos + 1);
        }

        if (pos == -1) {
            return haystack;
        }

        StringBuilder sb = new StringBuilder(haystack.length());
        if (pos > 0) {
            sb.append(haystack, 0, pos);
        }
        sb.append(replacement);
        pos += needle.length();
        int mark = pos;

        while (pos < haystack.length()) {
            pos = haystack.indexOf(needle, pos);
            if (pos == -1) {
                break;
            }
            // pos is at least mark here and mark is past a previous match, so pos - 1 is always a
            // valid index.
            if (haystack.charAt(pos - 1) == '\\') {
                pos += needle.length();
                continue;
            }
            if (pos > mark) {
                sb.append(haystack, mark, pos);
            }
            sb.append(replacement);
            pos += needle.length();
            mark = pos;
        }

        if (mark < haystack.length()) {
            sb.append(haystack, mark, haystack.length());
        }

        return sb.toString();
    }

    /**
     * Old-mode escaper that scans left to right and copies text into buffer only once something
     * needs a backslash.
     */
    static class Escaper {
        private final String text;
        /**
         * True after a backslash; the next character is skipped, and a run of backslashes stays
         * escaped until a non-backslash ends it.
         */
        boolean escaped = false;
        /**
         * Start of the text not yet copied to buffer.
         */
        int mark = 0;
        int pos = 0;
        @Nullable
        private StringBuilder buffer;

        Escaper(String text) {
            this.text = text;
        }

        private String escape() {
            int len = text.length();
            while (pos < len) {
                char c = text.charAt(pos);
                if (escaped) {
                    if (c != '\\') {
                        escaped = false;
                    }
                    pos++;
                    continue;
                }
                switch (c) {
                    case '!':
                        handleMedia();
                        continue;
                    case '{':
                        handleMacro();
                        continue;
                    case '[':
                        // Needs a following character to tell "[^" and "[~" apart from a plain
                        // '['.
                        if (pos + 1 < text.length()) {
                            switch (text.charAt(pos + 1)) {
                                case '^':
                                    handleMediaGroup();
                                    continue;
                                case '~':
                                    handleMention();
                                    continue;
                            }
                        }
                        break;
                    case '\\':
                        escaped = true;
                        break;
                }
                pos++;
            }
            StringBuilder buffer = this.buffer;
            if (buffer == null) {
                return text;
            }
            if (mark < len) {
                buffer.append(text, mark, len);
            }
            return buffer.toString();
        }

        /**
         * Copies the pending text up to pos, then adds a backslash that ends up just before the
         * character at pos.
         */
        private void markAndEscape() {
            StringBuilder buffer = this.buffer;
            if (buffer == null) {
                buffer = new StringBuilder(text.length());
                this.buffer = buffer;
            }
            if (pos > mark) {
                buffer.append(text, mark, pos);
                mark = pos;
            }
            buffer.append('\\');
        }

        /**
         * Escapes both '!' of "!name!" when at least one non-space character lies between them, so
         * "!a.png!" becomes "\!a.png\!". "!!", or a space before the closing '!', leaves the text
         * unchanged. pos ends past the closing '!' if escaped, otherwise past the opening one.
         */
        private void handleMedia() {
            for (int i = pos + 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == ' ') {
                    break;
                }
                if (c == '!') {
                    if (i > pos + 1) {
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
         * Same rule for "[^name]": both '[' and ']' are escaped, so "[^f]" becomes "\[^f\]", and
         * "[^]" or a space before ']' leaves the text unchanged.
         */
        private void handleMediaGroup() {
            for (int i = pos + 2; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == ' ') {
                    break;
                }
                if (c == ']') {
                    if (i > pos + 2) {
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
         * Escapes the '[' of "[~" and skips both characters.
         */
        private void handleMention() {
            markAndEscape();
            pos += 2;
        }

        /**
         * When Keyword recognises a macro at pos, its '{' is escaped and scanning jumps past the
         * brace and the symbol's length; otherwise only the brace is skipped.
         */
        private void handleMacro() {
            Keyword.Symbol macro = Keyword.resolveMacroSymbol(text, pos).orElse(null);
            if (macro != null) {
                markAndEscape();
                pos += macro.length() + 1;
            }
            else {
                pos++;
            }
        }

    }
}
