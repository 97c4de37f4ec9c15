/*
 * Drops an element and everything inside it, returning no nodes; the resolver uses it for form and
 * head elements.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Node;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Discards all contents without any processing
 */
class DiscardParser implements ElementParser {
    static final DiscardParser INSTANCE = new DiscardParser();

    private DiscardParser() { }

    @Override
    public Stream<? extends Node> parse(final HtmlParser htmlParser, final Element html) {
        return Stream.empty();
    }
}
