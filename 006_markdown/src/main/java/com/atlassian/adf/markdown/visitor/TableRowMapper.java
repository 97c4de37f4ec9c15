/*
 * Maps a GFM table row to an ADF table row, keeping only the mapped children that are
 * TableRowContent; the rest are dropped.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.type.TableRowContent;
import com.atlassian.annotations.Internal;

@Internal
class TableRowMapper {

    static Node map(org.commonmark.ext.gfm.tables.TableRow tableRow) {
        return TableRow.tr(ChildMapper.mapOfType(tableRow, TableRowContent.class));
    }
}
