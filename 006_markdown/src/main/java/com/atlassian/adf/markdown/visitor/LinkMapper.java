package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

import org.commonmark.node.Link;

@Internal
class LinkMapper {

    /**
     * The texts of the link get a link mark each, with the link's title when it has one; a link
     * with no destination leaves its texts unmarked.
     */
    static Stream<Node> map(Link link) {
        if (link.getDestination().isEmpty()) {
            return ChildMapper.map(link).stream();
        }
        return MarkMapper.map(link, () -> com.atlassian.adf.model.mark.Link.link(link.getDestination())
                .title(link.getTitle()));
    }
}
