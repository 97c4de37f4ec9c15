/*
 * Wraps a string as a Text node, or returns empty when the string is empty.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.Text;

import java.util.Optional;

public class TextNodeFactory {
    public static Optional<Text> createTextNode(String text) {
        return text.isEmpty() ? Optional.empty() : Optional.of(Text.text(text));
    }
}
