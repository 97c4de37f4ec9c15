/*
 * Queues list edits as ordered single-key maps (add, remove or set) instead of changing any list,
 * and get hands back that queue for a caller to apply in order.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

/**
 * Abstract class hold the generic operations for mutating a list of values
 */
abstract class MultiStringUpdater {

    protected final List<Map> operations = [ ]
    private final List<String> items

    MultiStringUpdater(List<String> items) {
        this.items = items
    }

    /**
     * Adds one or more items to the list
     * @param items one or more item to add
     */
    void add(String ...items) {
        items.each { operations.add(add: it) }
    }

    /**
     * Removes one or more items from the list
     * @param items one or more item to remove
     */
    void remove(String ...items) {
        items.each { operations.add(remove: it) }
    }

    /**
     * Sets the entire list of values
     * @param items the items to be set
     */
    void set(String ...items) {
        // The whole varargs array is stored under one set entry.
        operations.add(set: items)
    }

    /**
     * Clears the values in the list
     */
    void clear() {
        operations.add(set: [])
    }

    /**
     * Removes the old item from the list and adds the new one
     * @param oldItem item to be removed
     * @param newItem item to be added
     */
    void replace(String oldItem, String newItem) {
        // Checks the starting items, not the queue, so replacing an item that was only queued by
        // add records nothing.
        if (items.contains(oldItem)) {
            operations.add(remove: oldItem)
            operations.add(add: newItem)
        }
    }

    List get() {
        return operations
    }
}
