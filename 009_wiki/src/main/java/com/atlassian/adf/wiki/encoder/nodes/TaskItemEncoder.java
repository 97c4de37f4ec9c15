/*
 * Encodes one task item as a line of nestedLevel asterisks, a space, and the item's inlines
 * encoded with INLINES. When the item is DONE, the inlines are wrapped in '-'; for example, level
 * 2, done, text "x" gives "** -x-".
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.TaskItem;
import com.atlassian.adf.wiki.encoder.Encoder;

public interface TaskItemEncoder {

    static String encode(TaskItem taskItem, int nestedLevel, Encoder encoder) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < nestedLevel; i++) {
            result.append('*');
        }
        result.append(' ');
        if (taskItem.state() == TaskItem.State.DONE) {
            result.append('-');
        }
        taskItem.content().stream()
            .map(inline -> encoder.encodeChild(inline, InlinesEncoder.INLINES))
            .forEach(result::append);
        if (taskItem.state() == TaskItem.State.DONE) {
            result.append('-');
        }
        return result.toString();
    }

}
