package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the children of a Markdown node with a visitor of their own, so their ADF nodes come back
 * to the mapper of the parent instead of reaching the outer sink.
 */
@Internal
class ChildMapper {

    static List<Node> map(org.commonmark.node.Node parent) {
        List<Node> mapped = new ArrayList<>();
        MarkdownVisitor visitor = new MarkdownVisitor(mapped::add);
        for (org.commonmark.node.Node child = parent.getFirstChild(); child != null; child = child.getNext()) {
            child.accept(visitor);
        }
        return mapped;
    }

    /**
     * Mapped children that are not of the given type are dropped.
     */
    static <T> List<T> mapOfType(org.commonmark.node.Node parent, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Node node : map(parent)) {
            if (type.isInstance(node)) {
                result.add(type.cast(node));
            }
        }
        return result;
    }
}
