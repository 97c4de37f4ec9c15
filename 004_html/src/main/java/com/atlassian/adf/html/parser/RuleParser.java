/*
 * Turns any element into exactly one ADF horizontal rule, ignoring its attributes and never
 * parsing its children, so nested content is dropped.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Rule;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Parses a horizontal rule.
 */
class RuleParser implements ElementParser {
    static final RuleParser INSTANCE = new RuleParser();

    private RuleParser() {}

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        return Stream.<Node>of(Rule.hr());
    }
}
