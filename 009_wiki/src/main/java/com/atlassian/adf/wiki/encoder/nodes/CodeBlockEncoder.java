package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

/**
 * Encoder for {@code codeBlock} nodes: {@code {code:language}} when a language is set, otherwise
 * {@code {noformat}}, with the code on the lines between the tags.
 */
public interface CodeBlockEncoder {
    NodeEncoder CODE_BLOCK = encoder -> {
        CodeBlock codeBlock = Cast.unsafeCast(encoder.node());
        String code = encoder.encodeContent(TextEncoder.TEXT);
        return codeBlock.language()
                .map(language -> "{code:" + language + "}\n" + code + "\n{code}")
                .orElseGet(() -> "{noformat}\n" + code + "\n{noformat}");
    };
}
