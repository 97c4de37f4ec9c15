package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.annotations.Internal;

import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Shared by the mappers of inline formatting (emphasis, strong, strikethrough, ins, links): the
 * children are mapped and each text among them gets the mark, where the text allows it.
 */
@Internal
class MarkMapper {

    static Stream<Node> map(org.commonmark.node.Node parent, Supplier<? extends TextMark> mark) {
        return ChildMapper.map(parent).stream().peek(node -> {
            if (node instanceof Text text) {
                text.markIfAllowed(mark.get());
            }
        });
    }
}
