package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

@Internal
class TableCellMapper {

    /**
     * A cell of the head row becomes a table header. Its text goes in one paragraph.
     */
    static Stream<Node> map(org.commonmark.ext.gfm.tables.TableCell tableCell) {
        Paragraph paragraph = Paragraph.p(ChildMapper.mapOfType(tableCell, InlineContent.class));
        return Stream.of(tableCell.isHeader() ? TableHeader.th(paragraph) : TableCell.td(paragraph));
    }
}
