/*
 * Base for list nodes whose content is ListItem. Each li overload wraps its argument with
 * ListItem.listItem and appends the result through content(), so one li call adds exactly one
 * item, e.g. li("a", "b") adds a single item built from both strings. An empty list fails
 * validate.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.ListNode;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.model.node.type.TableCellContent;

import java.util.stream.Stream;

abstract class AbstractListNode<L extends AbstractListNode<L>> extends AbstractContentNode<L, ListItem>
    implements ListNode<L>,
                       DocContent, LayoutColumnContent, ListItemContent, NonNestableBlockContent, PanelContent, TableCellContent
{
    AbstractListNode() {}

    @Override
    public Class<ListItem> contentClass() {
        return ListItem.class;
    }

    @Override
    public L li(String content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(String... content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(ListItemContent content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(ListItemContent... content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(Iterable<? extends ListItemContent> content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(Stream<? extends ListItemContent> content) {
        return content(ListItem.listItem(content));
    }

    /**
     * Validates each item first, then throws ContentRequired if the list has no items.
     */
    @Override
    public void validate() {
        super.validate();
        requireNotEmpty();
    }
}
