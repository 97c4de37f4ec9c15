/*
 * Converts h1 to h6 elements into Heading nodes of the matching level through a BlockParser. The
 * anonymous subclass unwraps Paragraph children into their inline content. Text that a nested
 * element wrapped in a paragraph then lands inside the heading, instead of ending it and being
 * emitted as a separate paragraph.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.type.InlineContent;

import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * ElementParser for heading elements: {@code <h1>} to {@code <h6>}
 */
class HeadingParser implements ElementParser {
    /**
     * There is one shared instance per level, and each instance's level is fixed when it is
     * constructed.
     */
    static final HeadingParser H1 = new HeadingParser(1);
    static final HeadingParser H2 = new HeadingParser(2);
    static final HeadingParser H3 = new HeadingParser(3);
    static final HeadingParser H4 = new HeadingParser(4);
    static final HeadingParser H5 = new HeadingParser(5);
    static final HeadingParser H6 = new HeadingParser(6);

    private final int level;

    private HeadingParser(int level) {
        this.level = level;
    }

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        // A new delegate is made on each call, because BlockParser holds state for a single
        // element.
        BlockParser<Heading, InlineContent> delegate = new BlockParser<>(htmlParser, () -> Heading.heading(level)) {
            @Override
            void addChildNode(final Node child) {
                if (child instanceof Paragraph) {
                    Paragraph p = (Paragraph) child;
                    p.content().forEach(super::addChildNode);
                }
                else {
                    super.addChildNode(child);
                }
            }
        };
        return delegate.parse(html);
    }
}
