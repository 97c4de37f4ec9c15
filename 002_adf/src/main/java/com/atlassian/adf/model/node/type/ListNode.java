/*
 * List node types whose children are ListItem nodes, usable as content of many block containers.
 * Each li helper builds a ListItem from its argument with ListItem.listItem and passes that item
 * to content(...). It then returns the list, so items can be chained, as in list.li("a").li("b").
 */
package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.ListItem;

import java.util.stream.Stream;

/**
 * Represents unified behaviour for list {@code Node}s.
 */
public interface ListNode<L extends ListNode<L>>
        extends ContentNode<L, ListItem>, BlockquoteContent, BodiedSyncBlockContent, DocContent, ExtensionFrameContent,
        LayoutColumnContent, ListItemContent, NestedExpandContent, NonNestableBlockContent, PanelContent,
        TableCellContent {
    /**
     * Shorthand for content(ListItem.listItem(content)); the other li overloads differ only in
     * what they hand to listItem.
     */
    default L li(String content) {
        return content(ListItem.listItem(content));
    }

    default L li(String... content) {
        return content(ListItem.listItem(content));
    }

    default L li(ListItemContent content) {
        return content(ListItem.listItem(content));
    }

    default L li(ListItemContent... content) {
        return content(ListItem.listItem(content));
    }

    default L li(Iterable<? extends ListItemContent> content) {
        return content(ListItem.listItem(content));
    }

    default L li(Stream<? extends ListItemContent> content) {
        return content(ListItem.listItem(content));
    }
}
