/*
 * Maps an indented Markdown code block to an ADF code block, trimming its literal with code().
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import org.commonmark.node.IndentedCodeBlock;

@Internal
class IndentedCodeBlockMapper {

    static Node map(IndentedCodeBlock indentedCodeBlock) {
        return CodeBlock.codeBlock(code(indentedCodeBlock.getLiteral()));
    }

    /**
     * Removes at most one final newline, so "x\n\n" gives "x\n".
     */
    static String code(String literal) {
        return literal.endsWith("\n") ? literal.substring(0, literal.length() - 1) : literal;
    }
}
