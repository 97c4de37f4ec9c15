package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Node;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Convert an HTML element by converting its children to ADF nodes
 */
class ChildrenParser implements ElementParser {
    static final ChildrenParser INSTANCE = new ChildrenParser();

    private ChildrenParser() { }

    /**
     * Stream the converted children of the given HTML element
     */
    static Stream<? extends Node> parseChildren(final HtmlParser htmlParser, final Element html) {
        // Static shortcut giving the children with no wrapping and no marks.
        return INSTANCE.parse(htmlParser, html);
    }

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        // Used for container elements whose own tag adds nothing to the ADF output.
        return htmlParser.parseChildren(html);
    }
}
