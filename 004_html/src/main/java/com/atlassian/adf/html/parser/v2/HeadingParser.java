package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.InlineContent;

import java.util.List;

import org.jsoup.nodes.Element;

/**
 * ElementParser for heading elements: {@code <h1>} to {@code <h6>}
 */
class HeadingParser implements ElementParser {
    private final int level;

    HeadingParser(int level) {
        this.level = level;
    }

    /**
     * Returns a block parser for a heading of {@code level}. Paragraphs produced by the children
     * are unwrapped, so their inline content goes into the heading.
     */
    static BlockParser<Heading, InlineContent> delegate(HtmlParser htmlParser, int level) {
        return new BlockParser<>(htmlParser, () -> Heading.heading(level)) {
            @Override
            void addChildNode(final Node child) {
                if (child instanceof Paragraph p) {
                    p.content().forEach(super::addChildNode);
                } else {
                    super.addChildNode(child);
                }
            }
        };
    }

    @Override
    public List<? extends Node> parse(HtmlParser htmlParser, Element html) {
        return htmlParser.styles().withStyle(html.attr("style"), () -> delegate(htmlParser, level).parse(html));
    }
}
