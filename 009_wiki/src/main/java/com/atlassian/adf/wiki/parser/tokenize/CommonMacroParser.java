/*
 * Finds macros written as {name:attrs}content{name} or as a lone opening tag, and turns each one
 * into a token. Each public entry method pairs commonMacro with one MacroOption. commonMacro
 * checks the name and the opening tag, finds the closing tag when the style needs one, then gives
 * the raw attribute text, the raw content and the consumed length to the option's processor. The
 * processors build code blocks, coloured text, quotes or parsed ADF, or in one case nothing.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.mark.TextColor;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.util.Colors;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.utils.Attrs;
import com.atlassian.adf.wiki.parser.utils.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Parses the macros {@code {name:attributes}content{name}}: the name is matched in any case and
 * the attributes are optional. A macro that is not closed leaves its '{' as text.
 */
public class CommonMacroParser {
    /** Whether a macro has content and a closing tag, or is the opening tag alone. */
    public enum Style {
        /**
         * Content up to a closing tag such as {name}, which findClose must locate.
         */
        PAIRED_MARKUP,
        /**
         * Only the opening tag; the processor gets empty content, and the length ends at the tag's
         * '}'.
         */
        SINGLE_MARKUP
    }

    /** Turns a macro's attributes and content into a token of {@code length} characters. */
    @FunctionalInterface
    public interface ContentProcessor {
        /**
         * rawAttrs is the text between ':' and the first '}', or "" when there is no ':'. length
         * is already worked out by commonMacro.
         */
        Token process(String rawAttrs, String rawContent, int length, Context context);
    }

    /**
     * name is compared ignoring case and is also used to build the closing tag.
     */
    public record MacroOption(String name, Style style, ContentProcessor processor) {
    }

    private static final MacroOption ADF = new MacroOption("adf", Style.PAIRED_MARKUP, CommonMacroParser::adf);
    /**
     * The tag is consumed but produces no nodes, so it disappears from the output.
     */
    private static final MacroOption ANCHOR = new MacroOption("anchor", Style.SINGLE_MARKUP,
        (attrs, content, length, context) -> new Token.NodeToken(length, List.of()));
    private static final MacroOption CODE = new MacroOption("code", Style.PAIRED_MARKUP, CommonMacroParser::code);
    private static final MacroOption COLOR = new MacroOption("color", Style.PAIRED_MARKUP, CommonMacroParser::color);
    /**
     * Like code, but the language is always null.
     */
    private static final MacroOption NOFORMAT = new MacroOption("noformat", Style.PAIRED_MARKUP,
        (attrs, content, length, context) -> new Token.NodeToken(length, codeBlock(content, null)));
    private static final MacroOption QUOTE = new MacroOption("quote", Style.PAIRED_MARKUP,
        (attrs, content, length, context) -> new Token.NodeToken(length, QuoteParser.blockquote(content, context)));

    private CommonMacroParser() {
    }

    public static Token adfMacro(String input, int position, Context context) {
        return commonMacro(input, position, context, ADF);
    }

    public static Token anchorMacro(String input, int position, Context context) {
        return commonMacro(input, position, context, ANCHOR);
    }

    public static Token codeMacro(String input, int position, Context context) {
        return commonMacro(input, position, context, CODE);
    }

    public static Token colorMacro(String input, int position, Context context) {
        return commonMacro(input, position, context, COLOR);
    }

    public static Token noformatMacro(String input, int position, Context context) {
        return commonMacro(input, position, context, NOFORMAT);
    }

    public static Token quoteMacro(String input, int position, Context context) {
        return commonMacro(input, position, context, QUOTE);
    }

    /**
     * Worked example: for "{code:java}x{code}" at position 0, nameEnd is 5 and the ':' there makes
     * rawAttrs "java". openEnd is 10, the close is found at 12, and content is "x". The length is
     * 12 + 4 + 2 - 0 = 18, the whole macro.
     */
    public static Token commonMacro(String input, int position, Context context, MacroOption option) {
        int nameEnd = position + 1 + option.name().length();
        // The bounds check keeps the charAt below from running past the end when the input stops
        // right after the name.
        if (!input.regionMatches(true, position + 1, option.name(), 0, option.name().length()) || nameEnd >= input.length()) {
            return Token.fallback(input, position);
        }
        char next = input.charAt(nameEnd);
        int openEnd = input.indexOf('}', nameEnd);
        // Requiring ':' or '}' straight after the name stops a longer word such as {codes} from
        // matching "code". The attribute text runs to the first '}', so it cannot itself contain
        // '}'.
        if ((next != ':' && next != '}') || openEnd == -1) {
            return Token.fallback(input, position);
        }
        String rawAttrs = next == ':' ? input.substring(nameEnd + 1, openEnd) : "";
        if (option.style() == Style.SINGLE_MARKUP) {
            return option.processor().process(rawAttrs, "", openEnd + 1 - position, context);
        }
        int close = findClose(input, openEnd + 1, "{" + option.name() + "}");
        if (close == -1) {
            return Token.fallback(input, position);
        }
        String content = input.substring(openEnd + 1, close);
        // The 2 counts the braces around the name in the closing tag.
        int length = close + option.name().length() + 2 - position;
        return option.processor().process(rawAttrs, content, length, context);
    }

    /**
     * Finds the closing tag, in any case, that no backslash escapes.
     */
    private static int findClose(String input, int from, String tag) {
        // Each '{' after the opening tag is tried in turn, and the first tag that matches in any
        // case wins. The i == 0 test guards charAt(i - 1).
        for (int i = input.indexOf('{', from); i != -1; i = input.indexOf('{', i + 1)) {
            if (input.regionMatches(true, i, tag, 0, tag.length()) && (i == 0 || input.charAt(i - 1) != '\\')) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first attribute names the language, unless it is a key=value pair.
     */
    private static Token code(String rawAttrs, String content, int length, Context context) {
        // A blank language becomes null, so the code block is given no language.
        String language = Attrs.parseAttrs(rawAttrs).get("");
        return new Token.NodeToken(length, codeBlock(content, TextUtils.isBlank(language) ? null : language));
    }

    private static CodeBlock codeBlock(String content, String language) {
        // Removes at most one line break at the start and one at the end, either "\n" or "\r\n".
        // So "\nfoo\n" becomes "foo", and "\n\nfoo" keeps one leading line break.
        String code = content.replaceFirst("^\r?\n", "").replaceFirst("\r?\n$", "");
        return (code.isEmpty() ? CodeBlock.codeBlock() : CodeBlock.codeBlock(code)).language(language);
    }

    /**
     * A colour name or hex value marks the text of the content; an unknown colour leaves it plain.
     */
    private static Token color(String rawAttrs, String content, int length, Context context) {
        // Block tokens are ignored, so the coloured text stays inline; leading space in the
        // content is kept.
        List<Node> nodes = TextParser.textParser(content, context)
            .ignoreTokenTypes(TextParser.BLOCK_TOKEN_TYPES)
            .includeLeadingSpace()
            .parse();
        // The attribute text is trimmed before lookup. With no colour found, the parsed nodes are
        // returned unmarked.
        colorHex(rawAttrs.trim()).ifPresent(hex -> TextUtils.markIfAllowed(nodes, TextColor.textColor(hex)));
        return new Token.NodeToken(length, nodes);
    }

    private static Optional<String> colorHex(String color) {
        // A hex value is tried first. A name is then upper-cased with Locale.ROOT, so the result
        // does not depend on the default locale, and valueOf throws IllegalArgumentException for a
        // name that is not listed.
        Optional<String> hex = Colors.normalizeHexColor(color);
        if (hex.isPresent()) {
            return hex;
        }
        try {
            return Optional.of(Colors.Named.valueOf(color.toUpperCase(Locale.ROOT)).toHex());
        } catch (IllegalArgumentException unknown) {
            return Optional.empty();
        }
    }

    /**
     * The content is the JSON of one node; display=inline puts it in a paragraph. JSON that is
     * not a node leaves the '{' as text.
     */
    private static Token adf(String rawAttrs, String content, int length, Context context) {
        boolean inline = "inline".equals(Attrs.parseAttrs(rawAttrs).get("display"));
        try {
            Map<String, ?> node = context.jsonParser().fromJson(content);
            // An inline node cannot stand directly in a doc, so it is wrapped in a paragraph for
            // parsing and taken out again below.
            Map<String, ?> wrapped = inline ? Map.of("type", "paragraph", "content", List.of(node)) : node;
            Doc doc = Doc.parse(Map.of("type", "doc", "version", 1, "content", List.of(wrapped)));
            Node parsed = doc.content().get(0);
            return new Token.NodeToken(length, inline ? ((Paragraph) parsed).content() : List.of(parsed));
        } catch (RuntimeException notAdf) {
            // Any RuntimeException from the JSON parsing, from Doc.parse or from the cast ends
            // here. Only the '{' is consumed, so scanning goes on from the next character.
            return new Token.TextToken(1, "{");
        }
    }
}
