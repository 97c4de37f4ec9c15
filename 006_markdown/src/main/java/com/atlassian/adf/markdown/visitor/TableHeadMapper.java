/*
 * Passes the rows of a GFM table head straight through, so the table mapper receives them
 * unwrapped.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

import org.commonmark.ext.gfm.tables.TableHead;

@Internal
class TableHeadMapper {

    static Stream<Node> map(TableHead tableHead) {
        return ChildMapper.map(tableHead).stream();
    }
}
