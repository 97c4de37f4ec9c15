package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.ListNode;

import java.util.List;

import org.jsoup.nodes.Element;

/**
 * Parser for the LI tag.
 */
class ListItemParser implements ElementParser {
    static final ListItemParser LIST_ITEM = new ListItemParser();

    private ListItemParser() {}

    @Override
    public List<? extends Node> parse(HtmlParser htmlParser, Element html) {
        // The subclass limits the paragraph rule below to list items.
        BlockParser<ListItem,ListItemContent> delegate = new BlockParser<>(htmlParser, ListItem::li) {

            /**
             * Wrap lists in paragraph
             *
             * If the list item has a list as its first child we add a paragraph first.
             */
            @Override
            void addContentOrOutput(Node child) {
                // The paragraph goes in only while the item is still empty, so a list that follows
                // text is added without one.
                if (contentNode().isEmpty() && child instanceof ListNode) {
                    contentNode().content(Paragraph.p());
                }
                super.addContentOrOutput(child);
            }
        };
        List<? extends Node> list = delegate.parse(html);
        // An LI that yields nothing still becomes an item holding an empty paragraph, so no entry
        // disappears.
        return list.isEmpty() ? List.of(ListItem.li(Paragraph.p())) : list;
    }
}
