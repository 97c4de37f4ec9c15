/*
 * Encodes a task list as newline-joined lines, one per item, starting at depth 1. Nested task
 * lists recurse with depth + 1 and reuse this encoder. Task items and block task items are passed
 * a child encoder and their depth, which sets how many asterisks begin their line. Content of any
 * other type adds no line, and a list with no encodable items yields "".
 */
package com.atlassian.adf.wiki.encoder.nodes;

import com.atlassian.adf.model.node.BlockTaskItem;
import com.atlassian.adf.model.node.TaskItem;
import com.atlassian.adf.model.node.TaskList;
import com.atlassian.adf.model.node.type.TaskListContent;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.encoder.NodeEncoder;

import java.util.StringJoiner;

public class TaskListEncoder {
    public static final NodeEncoder TASK_LIST = encoder -> encode(Cast.unsafeCast(encoder.node()), 1, encoder);


    private static String encode(TaskList taskList, int depth, Encoder encoder) {
        StringJoiner joiner = new StringJoiner("\n");
        for (TaskListContent item : taskList.content()) {
            if (item instanceof TaskList) {
                TaskList nestedList = (TaskList) item;
                // A nested list's lines are added as one joined block, so they sit in document
                // order between their sibling items.
                joiner.add(encode(nestedList, depth + 1, encoder));
            }
            else if (item instanceof TaskItem) {
                TaskItem taskItem = (TaskItem) item;
                // The depth passed here becomes the item's asterisk count, so top-level items get
                // "*" and items of a list nested once get "**".
                joiner.add(TaskItemEncoder.encode(taskItem, depth, encoder.child(item)));
            }
            else if (item instanceof BlockTaskItem) {
                BlockTaskItem blockTaskItem = (BlockTaskItem) item;
                joiner.add(BlockTaskItemEncoder.encode(blockTaskItem, depth, encoder.child(item)));
            }
        }

        return joiner.toString();
    }
}
