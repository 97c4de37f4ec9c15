/*
 * Passes the rows of a GFM table body straight through, so the table mapper receives them
 * unwrapped.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

import org.commonmark.ext.gfm.tables.TableBody;

@Internal
class TableBodyMapper {

    static Stream<Node> map(TableBody tableBody) {
        return ChildMapper.map(tableBody).stream();
    }
}
