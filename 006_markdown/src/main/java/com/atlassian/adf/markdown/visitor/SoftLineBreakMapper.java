package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.annotations.Internal;

import org.commonmark.node.SoftLineBreak;

@Internal
class SoftLineBreakMapper {

    /**
     * A line break inside a paragraph is rendered as a space, as Markdown does.
     */
    static Node map(SoftLineBreak softLineBreak) {
        return Text.text(" ");
    }
}
