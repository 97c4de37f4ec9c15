/*
 * Maps a Markdown ordered list to one ADF ordered list whose content is the ListItem nodes mapped
 * from its children; other mapped children are dropped.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.OrderedList;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

@Internal
class OrderedListMapper {

    /**
     * The list keeps the number its first item starts at.
     */
    static Stream<Node> map(org.commonmark.node.OrderedList orderedList) {
        return Stream.of(OrderedList.ol(orderedList.getStartNumber())
                .content(ChildMapper.mapOfType(orderedList, ListItem.class)));
    }
}
