/*
 * Turns an HR element into a single rule node, ignoring the element's attributes and children.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Rule;

import java.util.List;

import org.jsoup.nodes.Element;

class RuleParser implements ElementParser {
    static final RuleParser RULE = new RuleParser();
    /**
     * Built once, so every call returns this same immutable list.
     */
    private static final List<Rule> LIST = List.of(Rule.hr());

    private RuleParser() {
    }

    @Override
    public List<? extends Node> parse(HtmlParser htmlParser, Element html) {
        return LIST;
    }
}
