/*
 * Maps GFM strikethrough through MarkMapper, so each text among its mapped children gets a strike
 * mark where allowed.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.mark.Strike;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;

@Internal
class StrikethroughMapper {

    static Stream<Node> map(Strikethrough strikethrough) {
        return MarkMapper.map(strikethrough, Strike::strike);
    }
}
