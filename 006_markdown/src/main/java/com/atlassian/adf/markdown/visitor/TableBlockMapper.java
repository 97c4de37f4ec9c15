package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.annotations.Internal;

import org.commonmark.ext.gfm.tables.TableBlock;

@Internal
class TableBlockMapper {

    /**
     * The rows come from the head and the body of the table, in that order.
     */
    static Node map(TableBlock tableBlock) {
        return Table.table().content(ChildMapper.mapOfType(tableBlock, TableRow.class));
    }
}
