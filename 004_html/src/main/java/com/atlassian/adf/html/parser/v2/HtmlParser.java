package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.html.ex.HtmlException;
import com.atlassian.adf.html.parser.Attachment;
import com.atlassian.adf.html.parser.MissingAttachmentCallback;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.parser.AdfUnmarshaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

/**
 * Unmarshalls HTML into an ADF document, applying the CSS styles of the elements as marks and
 * resolving {@code cid:} images against the given attachments.
 */
public class HtmlParser implements AdfUnmarshaller<String> {
    private static final Consumer<Object> IGNORE = ignore -> {};

    private final Styles styles = Styles.empty();
    private Map<String, Attachment> attachments = Map.of();
    private Consumer<? super MissingAttachmentCallback.MissingAttachment> missingAttachmentReporter = IGNORE;
    private Consumer<? super String> fallbackReporter = IGNORE;
    private Consumer<? super String> codeLanguageCallback = IGNORE;
    private boolean keepWhitespace;
    private boolean stripRedundantWhitespace;
    private @Nullable String lang;
    private @Nullable Locale locale;
    private @Nullable List<Node> deferred;

    public HtmlParser keepWhitespace(boolean keepWhitespace) {
        this.keepWhitespace = keepWhitespace;
        return this;
    }

    boolean keepWhitespace() {
        return keepWhitespace;
    }

    public HtmlParser fallbackReporter(@Nullable Consumer<? super String> fallbackReporter) {
        this.fallbackReporter = fallbackReporter != null ? fallbackReporter : IGNORE;
        return this;
    }

    Consumer<? super String> fallbackReporter() {
        return fallbackReporter;
    }

    HtmlParser codeLanguageCallback(@Nullable Consumer<? super String> codeLanguageCallback) {
        this.codeLanguageCallback = codeLanguageCallback != null ? codeLanguageCallback : IGNORE;
        return this;
    }

    Consumer<? super String> codeLanguageCallback() {
        return codeLanguageCallback;
    }

    /**
     * Sets the available attachments; an image whose src is {@code cid:} followed by an
     * attachment's content id shows that attachment.
     */
    public HtmlParser attachments(List<Attachment> attachments) {
        Map<String, Attachment> map = new HashMap<>();
        attachments.forEach(attachment -> map.putIfAbsent(attachment.contentId(), attachment));
        return attachments(map);
    }

    /**
     * Sets the available attachments, keyed by content id.
     */
    public HtmlParser attachments(Map<String, Attachment> attachments) {
        this.attachments = Map.copyOf(attachments);
        return this;
    }

    Optional<Attachment> attachment(String contentId) {
        return Optional.ofNullable(attachments.get(contentId));
    }

    public HtmlParser missingAttachmentReporter(
            @Nullable Consumer<? super MissingAttachmentCallback.MissingAttachment> missingAttachmentReporter) {
        this.missingAttachmentReporter = missingAttachmentReporter != null ? missingAttachmentReporter : IGNORE;
        return this;
    }

    Consumer<? super MissingAttachmentCallback.MissingAttachment> missingAttachmentReporter() {
        return missingAttachmentReporter;
    }

    /**
     * Sets the language of the document, as a language tag; it gives the locale when none is set.
     */
    public HtmlParser lang(@Nullable String lang) {
        this.lang = lang;
        return this;
    }

    public HtmlParser locale(@Nullable Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Returns the locale for case transforms: the one set, else the one of the language, else the root locale.
     */
    Locale locale() {
        if (locale != null) {
            return locale;
        }
        return lang != null ? Locale.forLanguageTag(lang) : Locale.ROOT;
    }

    /**
     * Sets whether empty paragraphs at the top level of the document are dropped.
     */
    public HtmlParser stripRedundantWhitespace(boolean stripRedundantEmptyParagraphs) {
        this.stripRedundantWhitespace = stripRedundantEmptyParagraphs;
        return this;
    }

    Styles styles() {
        return styles;
    }

    List<? extends Node> parseChildren(org.jsoup.nodes.Node html) {
        return html.childNodes().stream()
            .flatMap(this::parseNode)
            .toList();
    }

    /**
     * Parses the children with the element's style attribute added to the active styles.
     */
    List<? extends Node> parseChildrenWithStyle(Element html) {
        return styles.withStyle(html.attr("style"), () -> parseChildren(html));
    }

    /**
     * Only text nodes and elements produce output; comments and other node kinds yield nothing.
     */
    Stream<? extends Node> parseNode(org.jsoup.nodes.Node html) {
        if (html instanceof TextNode text) {
            return TextParser.parseText(this, text);
        }
        if (html instanceof Element element) {
            return ElementResolver.resolveParser(element.nodeName()).parse(this, element).stream();
        }
        return Stream.empty();
    }

    /**
     * Runs {@code supplier}; the block parsers of the table, rows and cells that it starts keep the
     * content that their nodes reject, and that content follows the supplier's result instead of
     * splitting the nodes.
     */
    List<? extends Node> withRejectedContentDeferred(Supplier<? extends List<? extends Node>> supplier) {
        List<Node> saved = deferred;
        List<Node> rejected = new ArrayList<>();
        deferred = rejected;
        try {
            List<Node> result = new ArrayList<>(supplier.get());
            result.addAll(rejected);
            return result;
        } finally {
            deferred = saved;
        }
    }

    /**
     * The list for content that the table being parsed rejects; null outside a table.
     */
    @Nullable
    List<Node> deferredContent() {
        return deferred;
    }

    @Override
    public Doc unmarshall(String html) {
        final Element body;
        try {
            body = Jsoup.parseBodyFragment(html).body();
        } catch (Exception e) {
            throw new HtmlException.HtmlParseException(e);
        }
        final Doc doc = Doc.doc();
        BlockParser.parseBlock(this, body, Doc::doc).forEach(node -> add(doc, node));
        doc.validate();
        return doc;
    }

    /**
     * Nested Doc content is spliced in, list items are unwrapped and bare inline content is put in
     * a paragraph.
     */
    private void add(final Doc doc, final Node node) {
        if (node instanceof Doc other) {
            other.content().forEach(child -> add(doc, child));
        } else if (node instanceof ListItem li) {
            li.content().forEach(child -> add(doc, child));
        } else if (node instanceof Paragraph p && p.isEmpty() && stripRedundantWhitespace) {
            // a redundant empty paragraph is dropped
        } else if (node instanceof DocContent content) {
            doc.content(content);
        } else if (node instanceof InlineContent inline) {
            doc.content(Paragraph.p(inline));
        } else {
            throw new HtmlException.HtmlStructureException("doc", DocContent.class, node);
        }
    }
}
