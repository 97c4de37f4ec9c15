/*
 * Parses TH and TD elements into table header or table cell nodes through BlockParser. For TH, a
 * default bold and centered style is added before the cell's own style attribute, so declarations
 * on the cell override those defaults. applyAttributes copies colspan, rowspan and vertical
 * alignment onto the cell. A cell whose parse yields nothing is still returned, holding an empty
 * paragraph if it has no content.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.VAlign;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.model.node.type.TableCellNode;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.jsoup.nodes.Element;

/**
 * Parser for the TH and TD tags.
 */
class TableCellParser<C extends TableCellNode<C>> extends BlockParser<C, TableCellContent> {
    private static final String DEFAULT_HEADING_STYLE = "font-weight: bold; text-align: center;";

    private TableCellParser(
        HtmlParser htmlParser,
        Supplier<C> cellFactory) {
        super(htmlParser, cellFactory);
    }

    static ElementParser th() {
        // The defaults are added first and the cell's style is added later in parse, so
        // style="text-align: left" replaces the default center.
        return (htmlParser, html) -> htmlParser.styles().withStyle(DEFAULT_HEADING_STYLE,
            () -> new TableCellParser<>(htmlParser, TableHeader::th).parse(html));
    }

    static ElementParser td() {
        return (htmlParser, html) -> new TableCellParser<>(htmlParser, TableCell::td).parse(html);
    }

    /**
     * If BlockParser returns empty list, return the cell itself, holding an empty paragraph if it
     * has no content.
     */
    @Override
    List<? extends Node> parse(Element html) {
        // The cell's style is active only while its content is parsed and is restored afterwards.
        return htmlParser.styles().withStyle(html.attr("style"), () -> {
            List<? extends Node> list = super.parse(html);
            if (!list.isEmpty()) {
                return list;
            }
            C cell = contentNode();
            // Ensures the cell node is never returned without content.
            if (cell.isEmpty()) {
                cell.content(Paragraph.p());
            }
            return List.of(cell);
        });
    }

    @Override
    void applyAttributes(C cell, Element html) {
        // Absent spans become 0, and only values above 1 are written, so colspan="1" leaves the
        // cell unchanged.
        int colspan = Attributes.getIntAttr(html, "colspan").orElse(0);
        int rowspan = Attributes.getIntAttr(html, "rowspan").orElse(0);
        if (colspan > 1) {
            // in tables from html, cells have no explicit width
            cell.colspanAndColwidth(colspan, null);
        }
        if (rowspan > 1) {
            cell.rowspan(rowspan);
        }
        readVAlign(html).ifPresent(cell::valign);
    }

    private static Optional<VAlign> readVAlign(Element html) {
        // Reads only the element's own style attribute, not inherited styles; when it yields a
        // value it wins, so style="vertical-align: top" with valign="bottom" gives top.
        Optional<VAlign> fromStyle = Styles.fromElement(html).get(Styles.Style.VERTICAL_ALIGN).flatMap(VAlign::forValue);
        if (fromStyle.isPresent()) return fromStyle;
        String attr = html.attr("valign");
        return attr.isEmpty() ? Optional.empty() : VAlign.forValue(attr);
    }
}
