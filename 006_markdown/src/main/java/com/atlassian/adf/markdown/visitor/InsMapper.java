/*
 * Maps Markdown ins through MarkMapper, so each text among its mapped children gets an underline
 * mark where allowed.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.mark.Underline;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

import org.commonmark.ext.ins.Ins;

@Internal
class InsMapper {

    static Stream<Node> map(Ins ins) {
        return MarkMapper.map(ins, Underline::underline);
    }
}
