/*
 * Maps a Markdown heading to an ADF heading of the same level, filled with only the inline nodes
 * mapped from its children.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.annotations.Internal;

@Internal
class HeadingMapper {

    static Node map(org.commonmark.node.Heading heading) {
        return Heading.heading(heading.getLevel()).content(ChildMapper.mapOfType(heading, InlineContent.class));
    }
}
