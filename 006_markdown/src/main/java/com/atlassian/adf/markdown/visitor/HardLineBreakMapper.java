/*
 * Maps each Markdown hard line break to an ADF hard break; nothing of the source node is read.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import org.commonmark.node.HardLineBreak;

@Internal
class HardLineBreakMapper {

    static Node map(HardLineBreak hardLineBreak) {
        return HardBreak.br();
    }
}
