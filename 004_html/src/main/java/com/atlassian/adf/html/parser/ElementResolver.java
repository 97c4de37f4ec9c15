/*
 * Maps HTML element names to the ElementParser that converts them, with FallbackParser for any
 * name not in the table. Init's static block fills the table once, and it is exposed as an
 * unmodifiable view. Container elements pass their children through, and inline formatting
 * elements use text-mark parsers. Block elements wrap their content in a node made by a factory,
 * some elements are discarded, and a few have their own parsers. Table cells also copy a
 * recognised valign attribute onto the cell.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.Panel;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.VAlign;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.model.node.type.TableCellNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Element;

class ElementResolver {
    /**
     * Init's static block has run by the time lookupMap returns, so lookups never see a partly
     * filled table.
     */
    private static final Map<String, ElementParser> LOOKUP = Init.lookupMap();

    static ElementParser resolveParser(final String name) {
        // Names are matched exactly as given; an unknown name such as 'marquee' goes to
        // FallbackParser.
        return LOOKUP.getOrDefault(name, FallbackParser.INSTANCE);
    }

    private static void applyValign(final TableCellNode<?> cell, final Element html) {
        final String attr = html.attr("valign");
        // An absent valign reads as empty and is skipped, and a value that VAlign does not
        // recognise is ignored.
        if (!attr.isEmpty()) {
            VAlign.forValue(attr).ifPresent(cell::valign);
        }
    }

    /**
     * Utility class for initialising the HTML element to ADF node mapping.
     */
    private static class Init {
        /**
         * Written only during the static block; add replaces any earlier entry with the same name.
         */
        private static final Map<String, ElementParser> MAP = new HashMap<>();

        static {
            add("a", AnchorParser.INSTANCE);
            add("address", AddressParser.INSTANCE);
            add("article", ChildrenParser.INSTANCE);
            add("b", TextMarkParser.STRONG);
            // blockFactory creates a fresh BlockParser for each element, so elements never share
            // parsing state.
            add("blockquote", BlockParser.blockFactory(Blockquote::bq));
            add("body", ChildrenParser.INSTANCE);
            add("br", HardBreakParser.INSTANCE);
            add("cite", TextMarkParser.EM);
            add("code", TextMarkParser.CODE);
            add("dd", ChildrenParser.INSTANCE);
            add("del", TextMarkParser.STRIKE);
            add("details", ChildrenParser.INSTANCE);
            add("div", BlockParser.blockFactory(Paragraph::p));
            add("dl", ChildrenParser.INSTANCE);
            add("dt", ChildrenParser.INSTANCE);
            add("em", TextMarkParser.EM);
            add("footer", ChildrenParser.INSTANCE);
            add("form", DiscardParser.INSTANCE);
            add("h1", HeadingParser.H1);
            add("h2", HeadingParser.H2);
            add("h3", HeadingParser.H3);
            add("h4", HeadingParser.H4);
            add("h5", HeadingParser.H5);
            add("h6", HeadingParser.H6);
            add("head", DiscardParser.INSTANCE);
            add("header", ChildrenParser.INSTANCE);
            add("hr", RuleParser.INSTANCE);
            add("i", TextMarkParser.EM);
            add("ins", TextMarkParser.UNDERLINE);
            add("li", ListItemParser.INSTANCE);
            add("main", ChildrenParser.INSTANCE);
            add("nav", ChildrenParser.INSTANCE);
            add("ol", OrderedListParser.INSTANCE);
            add("p", ParagraphParser.INSTANCE);
            add("pre", CodeBlockParser.INSTANCE);
            add("s", TextMarkParser.STRIKE);
            add("section", ChildrenParser.INSTANCE);
            add("span", ChildrenParser.INSTANCE);
            add("strike", TextMarkParser.STRIKE);
            add("strong", TextMarkParser.STRONG);
            add("sub", TextMarkParser.SUB);
            add("summary", ChildrenParser.INSTANCE);
            add("sup", TextMarkParser.SUP);
            add("table", BlockParser.blockFactory(Table::table));
            add("tbody", ChildrenParser.INSTANCE);
            // td and th need applyValign, so they call parseBlock directly with explicit type
            // arguments instead of using blockFactory.
            add("td", (htmlParser, html) -> BlockParser.<TableCell, TableCellContent>parseBlock(htmlParser, html, TableCell::td, ElementResolver::applyValign));
            // A textarea becomes an info panel holding its parsed content.
            add("textarea", BlockParser.blockFactory(() -> Panel.panel().info()));
            add("tfoot", ChildrenParser.INSTANCE);
            add("th", (htmlParser, html) -> BlockParser.<TableHeader, TableCellContent>parseBlock(htmlParser, html, TableHeader::th, ElementResolver::applyValign));
            add("thead", ChildrenParser.INSTANCE);
            add("tr", BlockParser.blockFactory(TableRow::tr));
            // tt maps to CODE_WITHOUT_LANG rather than the CODE parser that code uses.
            add("tt", TextMarkParser.CODE_WITHOUT_LANG);
            add("u", TextMarkParser.UNDERLINE);
            add("ul", BlockParser.blockFactory(BulletList::ul));
        }

        static void add(String name, ElementParser parser) {
            MAP.put(name, parser);
        }

        static Map<String, ElementParser> lookupMap() {
            // Callers get a read-only view, so the table cannot be changed through the lookup.
            return Collections.unmodifiableMap(MAP);
        }
    }
}
