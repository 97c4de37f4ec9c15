package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.ListNode;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.StringJoiner;

/**
 * Encoder for {@code bulletList} nodes, one line per item. A nested list adds its symbol to the
 * item symbols: "*" then "**" or "*#".
 */
public interface BulletListEncoder {
    NodeEncoder BULLET_LIST = encoder -> encode(encoder, "*");

    /**
     * Writes each item as its symbols, a space and its first paragraph; nested lists and other
     * blocks of the item follow on their own lines.
     */
    static String encode(Encoder listEncoder, String symbols) {
        ListNode<?> list = Cast.unsafeCast(listEncoder.node());
        StringJoiner lines = new StringJoiner("\n");
        for (Node node : list.content()) {
            ListItem item = (ListItem) node;
            Encoder itemEncoder = listEncoder.child(item);
            StringBuilder line = new StringBuilder(symbols).append(' ');
            boolean first = true;
            for (ListItemContent child : item.content()) {
                if (child instanceof ListNode<?>) {
                    flush(lines, line);
                    String nested = symbols + (child instanceof BulletList ? "*" : "#");
                    lines.add(encode(itemEncoder.child(child), nested));
                } else if (first && child instanceof Paragraph) {
                    line.append(itemEncoder.encodeChild(child, ParagraphEncoder.PARAGRAPH));
                } else {
                    flush(lines, line);
                    lines.add(itemEncoder.encodeNode(child));
                }
                first = false;
            }
            flush(lines, line);
        }
        return lines.toString();
    }

    private static void flush(StringJoiner lines, StringBuilder line) {
        if (line.length() > 0) {
            lines.add(line);
            line.setLength(0);
        }
    }
}
