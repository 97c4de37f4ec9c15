package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import org.commonmark.node.FencedCodeBlock;

@Internal
class FencedCodeBlockMapper {

    /**
     * The first word of the info string names the language; the last line break of the code is
     * dropped.
     */
    static Node map(FencedCodeBlock fencedCodeBlock) {
        String info = fencedCodeBlock.getInfo() != null ? fencedCodeBlock.getInfo().trim() : "";
        String language = info.isEmpty() ? null : info.split("\\s+")[0];
        return CodeBlock.codeBlock(IndentedCodeBlockMapper.code(fencedCodeBlock.getLiteral())).language(language);
    }
}
