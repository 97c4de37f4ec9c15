/*
 * Maps inline Markdown code to the node that mark.Code.code builds from its literal text.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import org.commonmark.node.Code;

@Internal
class CodeMapper {

    static Node map(Code code) {
        return com.atlassian.adf.model.mark.Code.code(code.getLiteral());
    }
}
