package com.atlassian.adf.wiki.parser.builder;

import com.atlassian.adf.model.node.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * One list item or table cell for a builder: the markup symbols that opened it, such as "**" or
 * "||", and its parsed content.
 */
public class AddArgs {
    private final String style;
    private final List<Node> content = new ArrayList<>();

    public AddArgs(String style) {
        this.style = style;
    }

    public String style() {
        return style;
    }

    public List<Node> content() {
        return content;
    }

    public AddArgs content(List<? extends Node> content) {
        this.content.addAll(content);
        return this;
    }
}
