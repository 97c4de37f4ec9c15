package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.Node;

import java.util.List;

import org.jsoup.nodes.Element;

/**
 * Convert an HTML element by converting its children to ADF nodes
 */
class ChildrenParser implements ElementParser {
    /** Parses the children with no wrapping and no marks. */
    static final ChildrenParser INSTANCE = new ChildrenParser(false);
    /** Parses the children with the element's own style attribute added to the active styles. */
    static final ChildrenParser USE_STYLE = new ChildrenParser(true);

    private final boolean useStyle;

    private ChildrenParser(boolean useStyle) {
        this.useStyle = useStyle;
    }

    @Override
    public List<? extends Node> parse(HtmlParser htmlParser, Element html) {
        return useStyle ? htmlParser.parseChildrenWithStyle(html) : htmlParser.parseChildren(html);
    }
}
