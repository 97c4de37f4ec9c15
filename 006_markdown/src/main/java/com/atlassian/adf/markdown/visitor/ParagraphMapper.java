package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.annotations.Internal;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

@Internal
class ParagraphMapper {

    /**
     * Runs of inline content become paragraphs. A block among them, such as the media of an
     * image, ends the current paragraph and stands on its own.
     */
    static Stream<Node> map(org.commonmark.node.Paragraph paragraph) {
        List<Node> result = new ArrayList<>();
        List<InlineContent> inline = new ArrayList<>();
        for (Node node : ChildMapper.map(paragraph)) {
            if (node instanceof InlineContent content) {
                inline.add(content);
            } else {
                flush(inline, result);
                result.add(node);
            }
        }
        flush(inline, result);
        return result.stream();
    }

    private static void flush(List<InlineContent> inline, List<Node> result) {
        if (!inline.isEmpty()) {
            result.add(Paragraph.p(inline));
            inline.clear();
        }
    }
}
