package com.atlassian.adf.wiki.parser.utils;

import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.ContentNode;

import java.util.List;

import javax.annotation.Nullable;

public class TextUtils {
    private TextUtils() {
    }

    /**
     * Like JavaScript's {@code s.charAt(i) === c}: an index outside the text is no match.
     */
    public static boolean jsCharAtEq(CharSequence s, int index, char c) {
        return index >= 0 && index < s.length() && s.charAt(index) == c;
    }

    public static boolean isBlank(@Nullable String s) {
        return s == null || s.isBlank();
    }

    /**
     * Adds a copy of {@code mark} to every text in {@code nodes}, nested ones included, that
     * allows it.
     */
    public static void markIfAllowed(List<? extends Node> nodes, TextMark mark) {
        for (Node node : nodes) {
            if (node instanceof Text text) {
                text.markIfAllowed((TextMark) mark.copy());
            } else if (node instanceof ContentNode<?, ?> contentNode) {
                markIfAllowed(contentNode.content(), mark);
            }
        }
    }
}
