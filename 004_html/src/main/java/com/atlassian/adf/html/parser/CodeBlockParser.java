/*
 * Converts a pre element into code blocks, passing non-text children through between them. parse
 * switches the shared HtmlParser to keep whitespace and routes reported languages into the
 * Builder. It restores both settings in a finally block, so later parsing sees the caller's state.
 * The Builder starts from the language in the element's class and joins consecutive text nodes
 * into one string. It emits a CodeBlock whenever a non-text node or the end of the children closes
 * that run.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;

/**
 * Handles {@code <pre>} elements by converting to {@link CodeBlock} nodes
 */
class CodeBlockParser implements ElementParser {
    /**
     * Captures the token that follows 'language-' in a class list; for example, 'hl language-java'
     * yields 'java'.
     */
    private final static Pattern LANGUAGE_REGEX = Pattern.compile("\\blanguage-(\\S+)\\b");

    static final CodeBlockParser INSTANCE = new CodeBlockParser();

    private CodeBlockParser() { }

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        // These are saved before any change, so the finally block can restore the caller's
        // settings even if parsing throws.
        boolean savedKeepWhitespace = htmlParser.keepWhitespace();
        Consumer<? super String> savedLanguageCallback = htmlParser.languageCallback();

        Builder builder = new Builder(htmlParser, html);

        try {
            htmlParser
                .keepWhitespace(true)
                .languageCallback(language -> builder.language = language);
            // build consumes the children eagerly into a list, so the returned stream is complete
            // before the settings are restored.
            return builder.build();
        }
        finally {
            htmlParser
                .keepWhitespace(savedKeepWhitespace)
                .languageCallback(savedLanguageCallback);
        }
    }

    /**
     * Inspects the given element to determine the programming language from class like {@code language-java}
     *
     * @param html an HTML element to inspect
     * @return the language as a string, or {@code Optional.empty()} if none can be determined
     */
    static Optional<String> getLanguage(final Element html) {
        String className = html.className();
        // An element with no class has no language.
        if (className.isEmpty()) {
            return Optional.empty();
        }
        Matcher matcher = LANGUAGE_REGEX.matcher(className);
        return matcher.find()
            ? Optional.of(matcher.group(1))
            : Optional.empty();
    }

    static class Builder {
        private final List<Node> output = new ArrayList<>();
        private final HtmlParser htmlParser;
        private final Element html;
        private @Nullable String language;
        private @Nullable String firstText;
        private @Nullable StringBuilder buf;

        Builder(HtmlParser htmlParser, Element html) {
            this.htmlParser = htmlParser;
            this.html = html;
            this.language = CodeBlockParser.getLanguage(html).orElse(null);
        }

        Stream<? extends Node> build() {
            ChildrenParser.parseChildren(htmlParser, html).forEach(this::addNode);
            flushContent();
            return output.stream();
        }

        /**
         * The first text is kept as a plain string, and a StringBuilder is created only when a
         * second text arrives. For example, 'a', 'b', 'c' gives firstText 'a', then buf 'ab', then
         * 'abc'.
         */
        private void addNode(final Node node) {
            if (node instanceof Text) {
                Text text = (Text) node;
                if (buf != null) {
                    buf.append(text.text());
                }
                else if (firstText == null) {
                    firstText = text.text();
                }
                else {
                    buf = new StringBuilder(firstText).append(text.text());
                    firstText = null;
                }
            }
            else {
                // A non-text node closes the current text run, so code blocks and other nodes keep
                // their document order.
                flushContent();
                output.add(node);
            }
        }

        private void flushContent() {
            String text;
            if (buf != null) {
                text = buf.toString();
                buf = null;
            }
            else if (firstText != null) {
                text = firstText;
                firstText = null;
            }
            else {
                // With no pending text, no empty code block is emitted.
                return;
            }
            CodeBlock codeBlock = CodeBlock.codeBlock(text)
                .language(language);
            output.add(codeBlock);
        }
    }
}
