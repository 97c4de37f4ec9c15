/*
 * Models the horizontal rule node, which has no attributes or content, as one shared instance. The
 * constructor is private, both hr() and parse return INSTANCE, and copy() returns this, so every
 * Rule in a tree is the same object. Serialization returns one prebuilt, unmodifiable map.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The "rule" node; it has no attributes, so one instance serves everywhere.
 */
@Immutable
public class Rule extends AbstractNode
        implements BodiedSyncBlockContent, DocContent, ExtensionFrameContent, LayoutColumnContent, NestedExpandContent,
        NonNestableBlockContent, TableCellContent {
    static final Factory<Rule> FACTORY = new Factory<>("rule", Rule.class, Rule::parse);

    private static final Rule INSTANCE = new Rule();
    /**
     * Map.of returns an unmodifiable map, so callers of toMap cannot change this shared map.
     */
    private static final Map<String, ?> MAP = Map.of("type", "rule");

    private Rule() {
    }

    public static Rule hr() {
        return INSTANCE;
    }

    @Override
    public Rule copy() {
        return this;
    }

    @Override
    public String elementType() {
        return "rule";
    }

    @Override
    public Map<String, ?> toMap() {
        return MAP;
    }

    @Override
    public void validate() {
    }

    @Override
    public void appendPlainText(StringBuilder sb) {
        sb.append("---");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Any Rule equals any other Rule, which matches the class-based hash below.
        return o instanceof Rule;
    }

    @Override
    public int hashCode() {
        return Rule.class.hashCode();
    }

    @Override
    public String toString() {
        return "rule";
    }

    private static Rule parse(Map<String, ?> map) {
        // Only the type is checked; every other key in the map is ignored.
        ParserSupport.checkType(map, "rule");
        return hr();
    }
}
