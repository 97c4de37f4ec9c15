/*
 * Exceptions for taskList nodes. Its one subclass rejects a taskList whose first content item is
 * itself a nested taskList, and it holds no state beyond its fixed message.
 */
package com.atlassian.adf.model.ex.node;

public abstract class TaskListException extends NodeException {
    private static final long serialVersionUID = 1L;

    TaskListException(final String message) {
        super(message);
    }

    public static class CannotUseNestedTaskListAsFirstContentItem extends TaskListException {
        private static final long serialVersionUID = 1L;

        public CannotUseNestedTaskListAsFirstContentItem() {
            super("A nested taskList cannot be the first content item of a taskList");
        }
    }
}
