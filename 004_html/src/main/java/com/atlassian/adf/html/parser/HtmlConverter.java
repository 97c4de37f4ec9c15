/*
 * Turns an HTML string into a validated ADF Doc. Jsoup parses the string as a body fragment. The
 * block parser then turns the body's children into ADF nodes, using Doc::doc as its block factory,
 * and the resulting node stream is merged into one document. The single INSTANCE has no state of
 * its own, so every setting comes from the HtmlParser passed into each call.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.html.ex.HtmlException;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.InlineContent;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Converts HTML to ADF, based on the Jsoup HTML parsing library.
 */
class HtmlConverter {
    static final HtmlConverter INSTANCE = new HtmlConverter();

    private HtmlConverter() {}

    Doc unmarshall(HtmlParser htmlParser, String html) {
        return toAdf(htmlParser, parse(html));
    }

    Doc toAdf(HtmlParser htmlParser, Document html) {
        final Element body = Objects.requireNonNull(html.body(), "body");
        final Doc doc = toAdf(BlockParser.parseBlock(htmlParser, body, Doc::doc));
        doc.validate();
        return doc;
    }

    /**
     * Returns an empty Doc when there are no blocks. When the stream holds exactly one Doc, that
     * Doc is returned as it is. Otherwise a fresh Doc receives every block through add, in stream
     * order.
     */
    private Doc toAdf(final Stream<? extends Node> contents) {
        final List<? extends Node> blocks = contents.collect(Collectors.toList());

        if (blocks.isEmpty()) {
            return Doc.doc();
        }
        if (blocks.size() == 1) {
            final Node first = blocks.get(0);
            if (first instanceof Doc) {
                return (Doc) first;
            }
        }

        final Doc doc = Doc.doc();
        blocks.forEach(node -> add(doc, node));

        return doc;
    }

    private void add(final Doc doc, final Node node) {
        // Flattens the result to what a Doc accepts. A nested Doc's content moves up into this
        // one, and list items are unwrapped recursively so each of their children lands at
        // document level. Bare inline content is wrapped in a new paragraph.
        if (node instanceof Doc other) {
            doc.content(other.content());
        } else if (node instanceof DocContent) {
            doc.content((DocContent) node);
        } else if (node instanceof ListItem li) {
            li.content().forEach(lic -> add(doc, lic));
        } else if (node instanceof InlineContent) {
            final Paragraph p = Paragraph.p((InlineContent) node);
            doc.content(p);
        } else {
            throw new HtmlException.HtmlStructureException("doc", DocContent.class, node);
        }
    }

    private Document parse(String value) {
        try {
            return Objects.requireNonNull(Jsoup.parseBodyFragment(value), "html");
        } catch (Exception e) {
            throw new HtmlException.HtmlParseException(e);
        }
    }
}
