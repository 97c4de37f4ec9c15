package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Node;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Handles {@code <address>} elements by parsing the contents into any
 * valid ADF structures and applying an {@code em} mark to any marked content.
 */
class AddressParser implements ElementParser {
    static final AddressParser INSTANCE = new AddressParser();

    private AddressParser() { }

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        // Order matters: the content is first grouped into paragraphs, and the em mark is then
        // applied to the resulting nodes.
        Stream<? extends Node> nodes = ParagraphParser.INSTANCE.parse(htmlParser, html);
        return TextMarkParser.EM.decorate(nodes);
    }
}
