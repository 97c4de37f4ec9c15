/*
 * Holds an unknown table-cell child as its raw map. FACTORY calls the constructor with that map,
 * and copy and plain text come from UnsupportedNode.
 */
package com.atlassian.adf.model.node.unsupported;

import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;

import java.util.Map;

/**
 * An unknown node type found where {@link TableCellContent} is expected.
 */
public class UnsupportedTableCellContent extends UnsupportedNode implements TableCellContent {
    static final Factory<TableCellContent> FACTORY = Factory.unsupported(TableCellContent.class, UnsupportedTableCellContent::new);

    UnsupportedTableCellContent(Map<String, ?> map) {
        super(map);
    }
}
