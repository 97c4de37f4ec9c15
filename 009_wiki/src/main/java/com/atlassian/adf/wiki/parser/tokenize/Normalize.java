package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.wiki.context.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a run of parsed nodes into block content: each run of inline nodes becomes a paragraph,
 * without hard breaks at its start or end, and block nodes are kept as they are.
 */
public class Normalize {
    private Normalize() {
    }

    public static List<Node> normalizeNodes(List<? extends Node> nodes, Context context) {
        List<Node> output = new ArrayList<>();
        List<InlineContent> inline = new ArrayList<>();
        for (Node node : nodes) {
            if (node instanceof InlineContent content) {
                inline.add(content);
            } else {
                flush(inline, output);
                output.add(node);
            }
        }
        flush(inline, output);
        return output;
    }

    private static void flush(List<InlineContent> inline, List<Node> output) {
        int start = 0;
        int end = inline.size();
        while (start < end && inline.get(start) instanceof HardBreak) {
            start++;
        }
        while (end > start && inline.get(end - 1) instanceof HardBreak) {
            end--;
        }
        if (start < end) {
            output.add(Paragraph.p(inline.subList(start, end)));
        }
        inline.clear();
    }
}
