/*
 * Maps Markdown emphasis through MarkMapper, so each text among its mapped children gets a new Em
 * mark where allowed.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

import org.commonmark.node.Emphasis;

@Internal
class EmphasisMapper {

    static Stream<Node> map(Emphasis emphasis) {
        return MarkMapper.map(emphasis, Em::em);
    }
}
