/*
 * Parses a P element into paragraphs, building them through BlockParser while the element's style
 * attribute is added to the active styles. A "text-align" of center or right in that scope becomes
 * an alignment mark on every paragraph the factory makes, and an empty result becomes one empty
 * paragraph.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.mark.Alignment;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.jsoup.nodes.Element;

/**
 * Parser for the P tag.
 */
class ParagraphParser implements ElementParser {
    static final ParagraphParser PARAGRAPH = new ParagraphParser();

    private ParagraphParser() {}

    @Override
    public List<? extends Node> parse(HtmlParser htmlParser, Element html) {
        // withStyle restores the previous styles after parsing, so this element's declarations do
        // not leak to its siblings.
        return htmlParser.styles().withStyle(html.attr("style"), () -> parseToList(htmlParser, html));
    }

    List<? extends Node> parseToList(HtmlParser htmlParser, Element html) {
        Alignment alignment = parseAlignment(htmlParser).orElse(null);
        // The alignment is read once, so every paragraph made for this element gets the same mark.
        Supplier<Paragraph> factory = alignment != null ? () -> withAlignment(Paragraph.p(), alignment) : Paragraph::p;
        List<? extends Node> list = BlockParser.parseBlock(htmlParser, html, factory);
        // Keeps at least one paragraph in the output for this element.
        return list.isEmpty() ? List.of(Paragraph.p()) : list;
    }

    Optional<Alignment> parseAlignment(HtmlParser htmlParser) {
        // Other values such as "left" map to null, which Optional.map turns into an empty result,
        // so no mark is added.
        return htmlParser.styles().get("text-align").map(v -> switch (v) {
            case "center" -> Alignment.center();
            case "right" -> Alignment.end();
            default -> null; // null is used as Optional.ofNullable is used in mapping
        });
    }

    static Paragraph withAlignment(Paragraph p, Alignment alignment) {
        p.markIfAllowed(alignment);
        return p;
    }
}
