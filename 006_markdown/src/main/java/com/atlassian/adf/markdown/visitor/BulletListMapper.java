/*
 * Maps a Markdown bullet list to one ADF bullet list holding the list items ChildMapper produces
 * from its children; other mapped children are dropped.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

@Internal
class BulletListMapper {

    static Stream<Node> map(org.commonmark.node.BulletList bulletList) {
        return Stream.of(BulletList.bulletList(ChildMapper.mapOfType(bulletList, ListItem.class)));
    }
}
