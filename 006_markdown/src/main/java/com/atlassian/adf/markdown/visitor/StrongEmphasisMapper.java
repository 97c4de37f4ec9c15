/*
 * Maps Markdown strong emphasis through MarkMapper, so each text among its mapped children gets a
 * strong mark where allowed.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

import org.commonmark.node.StrongEmphasis;

@Internal
class StrongEmphasisMapper {

    static Stream<Node> map(StrongEmphasis strongEmphasis) {
        return MarkMapper.map(strongEmphasis, Strong::strong);
    }
}
