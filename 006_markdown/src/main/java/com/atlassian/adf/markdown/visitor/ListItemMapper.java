package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.annotations.Internal;

import java.util.List;
import java.util.stream.Stream;

@Internal
class ListItemMapper {

    static Stream<Node> map(org.commonmark.node.ListItem listItem) {
        List<ListItemContent> content = ChildMapper.mapOfType(listItem, ListItemContent.class);
        // An empty item holds an empty paragraph, as a list item must have content.
        return Stream.of(ListItem.listItem(content.isEmpty() ? List.<ListItemContent>of(Paragraph.p()) : content));
    }
}
