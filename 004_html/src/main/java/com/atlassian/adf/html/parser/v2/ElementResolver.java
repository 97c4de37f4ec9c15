/*
 * Picks the ElementParser for an HTML element by its node name, and HtmlParser.parseNode uses it
 * to dispatch each element. The LOOKUP table is fixed. A name not in it falls to a parser that
 * reports the name and still parses the children with the element's style, so unknown wrappers
 * keep their text. Form and head elements are dropped along with all their content. Several
 * entries wrap their parser in Styles.withStyle, so the element's own style attribute is active
 * while that parser runs.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Panel;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.TableRow;

import java.util.List;
import java.util.Map;

/**
 * Maps HTML element names to their parsers; an unknown name is reported to the
 * {@linkplain HtmlParser#fallbackReporter(java.util.function.Consumer) fallback reporter} and its
 * children are parsed.
 */
class ElementResolver {
    /**
     * Reporting happens before the children are parsed, so the reporter sees an outer unknown name
     * before any unknown names nested inside it.
     */
    private static final ElementParser FALLBACK = (htmlParser, html) -> {
        htmlParser.fallbackReporter().accept(html.nodeName());
        return htmlParser.parseChildrenWithStyle(html);
    };

    /**
     * Returns nothing and never visits the children, so any text inside the element is lost as
     * well.
     */
    private static final ElementParser DISCARD = (htmlParser, html) -> List.of();

    /**
     * Map.ofEntries rejects duplicate names when the class loads, so each tag may appear only
     * once. Some entries compose parsers. An address element parses as a paragraph and is then
     * emphasised. A div parses as paragraph blocks under its own style. A textarea becomes an info
     * panel.
     */
    private static final Map<String, ElementParser> LOOKUP = Map.ofEntries(
        Map.entry("a", AnchorParser.ANCHOR),
        Map.entry("address", (htmlParser, html) -> TextMarkParser.EM.decorate(ParagraphParser.PARAGRAPH.parse(htmlParser, html))),
        Map.entry("article", ChildrenParser.USE_STYLE),
        Map.entry("b", TextMarkParser.STRONG),
        Map.entry("blockquote", BlockParser.blockFactory(Blockquote::bq)),
        Map.entry("body", ChildrenParser.USE_STYLE),
        Map.entry("br", (htmlParser, html) -> List.of(HardBreak.br())),
        Map.entry("cite", TextMarkParser.EM),
        Map.entry("code", TextMarkParser.CODE),
        Map.entry("dd", ChildrenParser.USE_STYLE),
        Map.entry("del", TextMarkParser.STRIKE),
        Map.entry("details", ChildrenParser.USE_STYLE),
        Map.entry("div", (htmlParser, html) -> htmlParser.styles().withStyle(html.attr("style"),
            () -> BlockParser.parseBlock(htmlParser, html, Paragraph::p))),
        Map.entry("dl", ChildrenParser.USE_STYLE),
        Map.entry("dt", ChildrenParser.USE_STYLE),
        Map.entry("em", TextMarkParser.EM),
        Map.entry("footer", ChildrenParser.USE_STYLE),
        Map.entry("form", DISCARD),
        Map.entry("h1", new HeadingParser(1)),
        Map.entry("h2", new HeadingParser(2)),
        Map.entry("h3", new HeadingParser(3)),
        Map.entry("h4", new HeadingParser(4)),
        Map.entry("h5", new HeadingParser(5)),
        Map.entry("h6", new HeadingParser(6)),
        Map.entry("head", DISCARD),
        Map.entry("header", ChildrenParser.USE_STYLE),
        Map.entry("hr", RuleParser.RULE),
        Map.entry("i", TextMarkParser.EM),
        // ImgParser reads float, width and height from the active styles, so the IMG's own style joins them.
        Map.entry("img", (htmlParser, html) -> htmlParser.styles().withStyle(html.attr("style"),
            () -> ImgParser.IMG.parse(htmlParser, html))),
        Map.entry("ins", TextMarkParser.UNDERLINE),
        Map.entry("li", ListItemParser.LIST_ITEM),
        Map.entry("main", ChildrenParser.USE_STYLE),
        Map.entry("mark", TextMarkParser.MARK),
        Map.entry("nav", ChildrenParser.USE_STYLE),
        Map.entry("ol", OrderedListParser.ORDERED_LIST),
        Map.entry("p", ParagraphParser.PARAGRAPH),
        Map.entry("pre", CodeBlockParser.CODE_BLOCK),
        Map.entry("s", TextMarkParser.STRIKE),
        Map.entry("section", ChildrenParser.USE_STYLE),
        Map.entry("span", ChildrenParser.USE_STYLE),
        Map.entry("strike", TextMarkParser.STRIKE),
        Map.entry("strong", TextMarkParser.STRONG),
        Map.entry("sub", TextMarkParser.SUB),
        Map.entry("summary", ChildrenParser.USE_STYLE),
        Map.entry("sup", TextMarkParser.SUP),
        Map.entry("table", TableParser.TABLE),
        Map.entry("tbody", ChildrenParser.INSTANCE),
        Map.entry("td", TableCellParser.td()),
        Map.entry("textarea", BlockParser.blockFactory(() -> Panel.panel().info())),
        Map.entry("tfoot", ChildrenParser.INSTANCE),
        Map.entry("th", TableCellParser.th()),
        Map.entry("thead", ChildrenParser.INSTANCE),
        Map.entry("time", TimeParser.TIME),
        Map.entry("tr", BlockParser.blockFactory(TableRow::tr)),
        Map.entry("tt", TextMarkParser.CODE_WITHOUT_LANG),
        Map.entry("u", TextMarkParser.UNDERLINE),
        Map.entry("ul", BlockParser.blockFactory(BulletList::ul))
    );

    private ElementResolver() {}

    /**
     * The match is exact and case-sensitive against the lowercase keys, so any other name,
     * including one that differs only in case, gets FALLBACK.
     */
    static ElementParser resolveParser(final String name) {
        return LOOKUP.getOrDefault(name, FALLBACK);
    }
}
