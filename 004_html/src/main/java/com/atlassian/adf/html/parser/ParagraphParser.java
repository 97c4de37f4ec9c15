package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Parses a paragraph, which is a block composed of (recursively) nested elements.
 */
class ParagraphParser implements ElementParser {
    static final ParagraphParser INSTANCE = new ParagraphParser();

    private ParagraphParser() {}

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        // must have at least a single paragraph
        List<Node> list = BlockParser.parseBlock(htmlParser, html, Paragraph::p).collect(Collectors.toList());
        // An element with no parsable content still yields one empty paragraph, so an empty
        // paragraph is kept rather than dropped.
        if (list.isEmpty()) {
            return Stream.of(Paragraph.p());
        }
        return list.stream();
    }
}
