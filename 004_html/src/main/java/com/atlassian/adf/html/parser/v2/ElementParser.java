package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.Node;

import java.util.List;

import org.jsoup.nodes.Element;

/**
 * Map an HTML element and its contents to a list of ADF nodes
 */
@FunctionalInterface
interface ElementParser {
    /**
     * Parse an HTML element, and return the ADF nodes in document order.
     */
    List<? extends Node> parse(HtmlParser htmlParser, Element html);
}
