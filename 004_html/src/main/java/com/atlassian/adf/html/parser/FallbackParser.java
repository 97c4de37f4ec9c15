package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Node;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * ElementParser for unknown HTML element names.
 * <p>
 * Parses children of the element, with no wrapping or marks.
 */
class FallbackParser implements ElementParser {
    static final FallbackParser INSTANCE = new FallbackParser();

    private FallbackParser() { }

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        // The reporter receives the element name before the children are parsed, once for each
        // unknown element met.
        htmlParser.fallbackReporter().accept(html.nodeName());
        return ChildrenParser.parseChildren(htmlParser, html);
    }
}
