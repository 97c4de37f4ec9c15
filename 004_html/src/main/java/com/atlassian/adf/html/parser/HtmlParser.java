package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.parser.AdfUnmarshaller;
import com.atlassian.adf.util.Sanitizer;
import com.atlassian.annotations.Internal;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Unmarshalls RTE HTML into an ADF document.
 */
public class HtmlParser implements AdfUnmarshaller<String> {
    /**
     * Shared no-op listener. toString compares by identity against it to tell whether a listener
     * was set.
     */
    private static final Consumer<Object> IGNORE = ignore -> {};

    /**
     * Only used when useEnhancedParser is set. keepWhitespace and fallbackReporter are kept both
     * here and in v2. Attachments, lang, locale and stripping reach only v2.
     */
    private final com.atlassian.adf.html.parser.v2.HtmlParser v2 = new com.atlassian.adf.html.parser.v2.HtmlParser();

    private boolean keepWhitespace;
    private Consumer<? super String> codeLanguageCallback = IGNORE;
    private Consumer<? super String> fallbackReporter = IGNORE;

    private boolean useEnhancedParser = false;

    boolean keepWhitespace() {
        return keepWhitespace;
    }

    /**
     * Sets whether whitespace in the html should be kept, not be collapsed or trimmed.
     *
     * @param keepWhitespace whether whitespace should be kept.
     * @return this.
     */
    public HtmlParser keepWhitespace(boolean keepWhitespace) {
        this.keepWhitespace = keepWhitespace;
        v2.keepWhitespace(keepWhitespace);
        return this;
    }

    /**
     * Register a listener to detect the language for code blocks.
     *
     * @param codeLanguageCallback the listener; may be {@code null}.
     * @return this.
     */
    @Internal
    HtmlParser codeLanguageCallback(@Nullable Consumer<? super String> codeLanguageCallback) {
        // Null becomes IGNORE, so readers of the callback can invoke it without a null check.
        this.codeLanguageCallback = codeLanguageCallback != null ? codeLanguageCallback : IGNORE;
        return this;
    }

    Consumer<? super String> codeLanguageCallback() {
        return this.codeLanguageCallback;
    }

    /**
     * Returns the listener for the language of code blocks.
     *
     * @return the listener.
     * @see #codeLanguageCallback()
     */
    Consumer<? super String> languageCallback() {
        return this.codeLanguageCallback;
    }

    /**
     * Register a listener to detect the language for code blocks.
     *
     * @param languageCallback the listener; may be {@code null}.
     * @return this.
     * @see #codeLanguageCallback(Consumer)
     */
    HtmlParser languageCallback(@Nullable Consumer<? super String> languageCallback) {
        return codeLanguageCallback(languageCallback);
    }

    Consumer<? super String> fallbackReporter() {
        return fallbackReporter;
    }

    /**
     * Register a listener to take fallback action for unrecognised content
     *
     * @param fallbackReporter the listener; may be {@code null}.
     * @return this.
     */
    public HtmlParser fallbackReporter(@Nullable Consumer<? super String> fallbackReporter) {
        this.fallbackReporter = fallbackReporter != null ? fallbackReporter : IGNORE;
        // v2 receives the argument as passed, including null, while this field falls back to
        // IGNORE.
        v2.fallbackReporter(fallbackReporter);
        return this;
    }

    /**
     * Children are parsed in document order, and each may yield zero or more ADF nodes.
     */
    Stream<? extends com.atlassian.adf.model.node.Node> parseChildren(Node html) {
        return html.childNodes().stream()
                .flatMap(this::parseNode);
    }

    /**
     * Only text nodes and elements produce output. Comments and other node kinds yield nothing.
     */
    Stream<? extends com.atlassian.adf.model.node.Node> parseNode(Node html) {
        if (html instanceof TextNode) {
            return TextParser.parseText(this, (TextNode) html);
        }

        if (html instanceof Element) {
            return ElementResolver.resolveParser(html.nodeName()).parse(this, (Element) html);
        }

        // not applicable, such as comments.
        return Stream.empty();
    }

    /**
     * Sets the list of available attachments.
     *
     * @param attachments the attachments.
     * @return this.
     */
    public HtmlParser attachments(List<Attachment> attachments) {
        v2.attachments(attachments);
        return this;
    }

    /**
     * Sets the map of available attachments.
     *
     * @param attachments a map of attachments.
     * @return this.
     */
    public HtmlParser attachments(Map<String, Attachment> attachments) {
        v2.attachments(attachments);
        return this;
    }

    /**
     * Sets a listener to be notified of attachments not found among the available attachments.
     *
     * @param missingAttachmentReporter the listener.
     * @return this.
     * @see #attachments(Map)
     * @see #attachments(List)
     */
    public HtmlParser missingAttachmentReporter(
            @Nullable Consumer<? super MissingAttachmentCallback.MissingAttachment> missingAttachmentReporter) {
        v2.missingAttachmentReporter(missingAttachmentReporter);
        return this;
    }

    /**
     * Sets the language to be set on the resulting ADF document.
     *
     * @param lang the language.
     * @return this.
     */
    public HtmlParser lang(@Nullable String lang) {
        v2.lang(lang);
        return this;
    }

    /**
     * Sets the locale to determine the natural language formatting style for the document.
     *
     * @param locale the locale.
     * @return this.
     */
    public HtmlParser locale(@Nullable Locale locale) {
        v2.locale(locale);
        return this;
    }

    /**
     * Sets whether structurally redundant empty paragraphs should be stripped from
     * the parsed ADF document.
     *
     * @param stripRedundantEmptyParagraphs whether structurally redundant empty paragraphs should be stripped.
     * @return this.
     */
    public HtmlParser stripRedundantWhitespace(final boolean stripRedundantEmptyParagraphs) {
        v2.stripRedundantWhitespace(stripRedundantEmptyParagraphs);
        return this;
    }

    /**
     * Set to use the enhanced HTML parser
     * @return this
     */
    public HtmlParser useEnhancedParser() {
        // One-way switch: once called, every later unmarshall uses v2.
        this.useEnhancedParser = true;
        return this;
    }

    @Override
    public String toString() {
        return "HtmlParser{keepWhitespace="
                + keepWhitespace
                + ", codeLanguageCallback="
                + (codeLanguageCallback != IGNORE ? "(set)" : "IGNORE")
                + ", fallbackReporter="
                + (fallbackReporter != IGNORE ? "(set)" : "IGNORE")
                + ", useEnhancedParser=" + useEnhancedParser
                + "}";
    }

    @Override
    public Doc unmarshall(String html) {
        // Null characters are stripped before either parser sees the input.
        final String cleanHtml = Sanitizer.stripNullCharacters(html);
        return this.useEnhancedParser
                ? v2.unmarshall(cleanHtml)
                : HtmlConverter.INSTANCE.unmarshall(this, cleanHtml);
    }
}
