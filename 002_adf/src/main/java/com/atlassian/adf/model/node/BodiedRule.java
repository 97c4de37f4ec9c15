/*
 * Serialises a rule node that has no attributes and children of type BodiedRuleContent, and parses
 * it back with an empty content list allowed.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.node.type.BodiedRuleContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

/**
 * A rule that carries a body of paragraphs.
 */
public class BodiedRule extends AbstractContentNode<BodiedRule, BodiedRuleContent> implements DocContent {

    static final Factory<BodiedRule> FACTORY = new Factory<>("bodiedRule", BodiedRule.class, BodiedRule::parse);

    private BodiedRule() {
    }

    public static BodiedRule bodiedRule(final BodiedRuleContent... content) {
        // Can be built with zero children; no code here rejects an empty rule.
        return new BodiedRule().content(content);
    }

    @Override
    public Class<BodiedRuleContent> contentClass() {
        return BodiedRuleContent.class;
    }

    @Override
    public BodiedRule copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "bodiedRule";
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType().let(this::addContent);
    }

    private static BodiedRule parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "bodiedRule");
        // Unlike the required-content nodes nearby, a map with an empty content list still parses.
        return new BodiedRule().parseRequiredContentAllowEmpty(map, BodiedRuleContent.class);
    }
}
