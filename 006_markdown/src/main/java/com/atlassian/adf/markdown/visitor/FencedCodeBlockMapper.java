package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import org.commonmark.node.FencedCodeBlock;

@Internal
class FencedCodeBlockMapper {

    /**
     * The first word of the info string names the language; the last line break of the code is
     * dropped. An empty block gives an empty code block.
     */
    static Node map(FencedCodeBlock fencedCodeBlock) {
        String info = fencedCodeBlock.getInfo() != null ? fencedCodeBlock.getInfo().trim() : "";
        String language = info.isEmpty() ? null : info.split("\\s+")[0];
        String code = IndentedCodeBlockMapper.code(fencedCodeBlock.getLiteral());
        return (code.isEmpty() ? CodeBlock.codeBlock() : CodeBlock.codeBlock(code)).language(language);
    }
}
