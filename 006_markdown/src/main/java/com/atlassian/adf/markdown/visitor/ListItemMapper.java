package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

@Internal
class ListItemMapper {

    static Stream<Node> map(org.commonmark.node.ListItem listItem) {
        return Stream.of(ListItem.listItem(ChildMapper.mapOfType(listItem, ListItemContent.class)));
    }
}
