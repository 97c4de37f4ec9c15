package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;

/**
 * Handles {@code <pre>} elements by converting to {@link CodeBlock} nodes. Whitespace is kept,
 * and a {@code language-xxx} class on the element or on a nested {@code <code>} sets the language.
 */
class CodeBlockParser implements ElementParser {
    private static final Pattern LANGUAGE_REGEX = Pattern.compile("\\blanguage-(\\S+)\\b");

    static final CodeBlockParser CODE_BLOCK = new CodeBlockParser();

    private CodeBlockParser() {}

    /**
     * Returns the programming language named by a class like {@code language-java}.
     */
    static Optional<String> getCodeLanguage(final Element html) {
        Matcher matcher = LANGUAGE_REGEX.matcher(html.className());
        return matcher.find() ? Optional.of(matcher.group(1)) : Optional.empty();
    }

    @Override
    public List<? extends Node> parse(HtmlParser htmlParser, Element html) {
        boolean savedKeepWhitespace = htmlParser.keepWhitespace();
        Consumer<? super String> savedCallback = htmlParser.codeLanguageCallback();
        String[] language = {getCodeLanguage(html).orElse(null)};
        try {
            htmlParser.keepWhitespace(true)
                .codeLanguageCallback(lang -> language[0] = lang);
            return build(htmlParser.parseChildren(html), language);
        } finally {
            htmlParser.keepWhitespace(savedKeepWhitespace)
                .codeLanguageCallback(savedCallback);
        }
    }

    /**
     * Consecutive texts join into one code block; any other node closes it and is output on its own.
     */
    private static List<Node> build(List<? extends Node> children, String[] language) {
        List<Node> output = new ArrayList<>();
        StringBuilder buf = null;
        for (Node child : children) {
            if (child instanceof Text text) {
                buf = (buf != null ? buf : new StringBuilder()).append(text.text());
            } else {
                flush(output, buf, language[0]);
                buf = null;
                output.add(child);
            }
        }
        flush(output, buf, language[0]);
        return output;
    }

    private static void flush(List<Node> output, @Nullable StringBuilder buf, @Nullable String language) {
        if (buf != null) {
            output.add(CodeBlock.codeBlock(buf.toString()).language(language));
        }
    }
}
