package com.atlassian.adf.model.node;

import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.ListNode;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

/**
 * Base type for the {@link ListNode} implementations.
 *
 * @param <L> implementation type for fluent interface
 */
@Internal
public abstract class AbstractListNode<L extends AbstractListNode<L>>
        extends AbstractContentNode<L, ListItem> implements ListNode<L> {
    /**
     * The constructor is package-private, so subclasses can only be declared in this package.
     */
    AbstractListNode() {}

    @Override
    public Class<ListItem> contentClass() {
        return ListItem.class;
    }

    @Override
    public L li(final String content) {
        // Each li call wraps its arguments in one new ListItem and appends that single item.
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(final String... content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(final ListItemContent content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(final ListItemContent... content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(final Iterable<? extends ListItemContent> content) {
        return content(ListItem.listItem(content));
    }

    @Override
    public L li(final Stream<? extends ListItemContent> content) {
        return content(ListItem.listItem(content));
    }

    @Override
    protected void contentNodeValidate() {
        // Building may leave a list empty, but validation requires at least one item.
        requireNotEmpty();
    }
}
