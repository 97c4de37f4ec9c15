/*
 * Turns each br element into a new HardBreak node, ignoring the element's attributes and any
 * children it has.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Node;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;

class HardBreakParser implements ElementParser {
    static final HardBreakParser INSTANCE = new HardBreakParser();

    private HardBreakParser() { }

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        return Stream.of(HardBreak.br());
    }
}
