package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.TaskItem;
import com.atlassian.adf.model.node.TaskList;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.model.node.type.TaskListContent;
import com.atlassian.annotations.Internal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.commonmark.ext.task.list.items.TaskListItemMarker;
import org.commonmark.node.BulletList;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;

@Internal
class TaskListMapper {

    /**
     * Returns false for an empty list and true only when each ListItem child starts with a marker;
     * children that are not ListItem are not checked.
     */
    static boolean isTaskList(BulletList bulletList) {
        Node child = bulletList.getFirstChild();
        if (child == null) {
            return false;
        }
        for (; child != null; child = child.getNext()) {
            if (child instanceof ListItem && !(child.getFirstChild() instanceof TaskListItemMarker)) {
                return false;
            }
        }
        return true;
    }

    static Stream<com.atlassian.adf.model.node.Node> map(BulletList bulletList) {
        List<TaskListContent> items = new ArrayList<>();
        for (Node child = bulletList.getFirstChild(); child != null; child = child.getNext()) {
            if (child instanceof ListItem) {
                items.add(mapItem((ListItem) child));
            }
        }
        return Stream.of(TaskList.taskList(UUID.randomUUID(), items));
    }

    /**
     * Only the node directly after the marker is read, and only when it is a Paragraph; any later
     * blocks in the item are left out of the task item.
     */
    private static TaskItem mapItem(ListItem listItem) {
        TaskListItemMarker marker = (TaskListItemMarker) listItem.getFirstChild();
        boolean checked = marker != null && marker.isChecked();

        List<InlineContent> inlineContent = new ArrayList<>();
        Node second = listItem.getFirstChild() != null
                ? listItem.getFirstChild().getNext()
                : null;

        if (second instanceof Paragraph paragraph) {
            // The paragraph's nodes are collected apart from the outer sink; nodes that are not
            // InlineContent are discarded.
            inlineContent.addAll(ChildMapper.mapOfType(paragraph, InlineContent.class));
        }

        TaskItem item = checked
                ? com.atlassian.adf.model.node.TaskItem.done(UUID.randomUUID())
                : com.atlassian.adf.model.node.TaskItem.todo(UUID.randomUUID());

        // An item with no inline content is returned without a content call.
        if (!inlineContent.isEmpty()) {
            item = item.content(inlineContent.toArray(new InlineContent[0]));
        }
        return item;
    }
}
