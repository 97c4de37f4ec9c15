/*
 * Maps a Markdown block quote to a stream holding one ADF blockquote, whose content comes from
 * ChildMapper.mapOfType over the quote's children.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.BlockquoteContent;
import com.atlassian.annotations.Internal;

import java.util.stream.Stream;

import org.commonmark.node.BlockQuote;

@Internal
class BlockquoteMapper {

    /**
     * Blocks that a blockquote cannot hold are dropped.
     */
    static Stream<Node> map(BlockQuote blockQuote) {
        return Stream.of(Blockquote.blockquote(ChildMapper.mapOfType(blockQuote, BlockquoteContent.class)));
    }
}
