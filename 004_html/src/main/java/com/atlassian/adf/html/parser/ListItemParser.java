package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.ListItemContent;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Parses list item, which is a block composed of (recursively) nested elements.
 */
class ListItemParser implements ElementParser {
    static ListItemParser INSTANCE = new ListItemParser();

    private ListItemParser() {}

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        final BlockParser<ListItem, ListItemContent> delegate = new BlockParser<>(htmlParser, ListItem::li);
        // must have at least a single paragraph
        List<Node> list = delegate.parse(html).collect(Collectors.toList());
        // An item that parses to nothing still yields a list item holding one empty paragraph, so
        // no list gets an empty item.
        return list.isEmpty() ? Stream.of(ListItem.li(Paragraph.p())) : list.stream();
    }
}
