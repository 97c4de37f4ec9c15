package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Node;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Map an HTML element and its contents to a set of ADF nodes
 */
@FunctionalInterface
interface ElementParser {
    /**
     * Parse an HTML element, and return a sequence of ADF nodes.
     */
    Stream<? extends Node> parse(HtmlParser htmlParser, Element html);
}
