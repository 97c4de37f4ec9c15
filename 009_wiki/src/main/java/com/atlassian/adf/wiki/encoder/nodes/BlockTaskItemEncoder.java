/*
 * Renders a block task item as one wiki list line: one asterisk per nesting level, a space, then
 * the inline children concatenated.
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.BlockTaskItem;
import com.atlassian.adf.wiki.encoder.Encoder;

/**
 * Encoder for {@code blockTaskItem} nodes.
 */
public interface BlockTaskItemEncoder
{
    static String encode(BlockTaskItem blockTaskItem, int nestedLevel, Encoder encoder)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < nestedLevel; i++)
        {
            result.append('*');
        }
        result.append(' ');
        // A done task is wrapped in hyphens, so level 2 with text x gives "** -x-"; the closing
        // hyphen comes after the content.
        if (blockTaskItem.state() == BlockTaskItem.State.DONE)
        {
            result.append('-');
        }
        blockTaskItem.content()
                .stream()
                .map(inline -> encoder.encodeChild(inline, InlinesEncoder.INLINES))
                .forEach(result::append);

        if (blockTaskItem.state() == BlockTaskItem.State.DONE)
        {
            result.append('-');
        }
        return result.toString();
    }

}
