/*
 * Builds an ordered list of single-key maps, each an add, remove or set step naming an option by
 * name or, for Long input, by id string; get returns the same live list.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

class MultiOptionNameUpdater {

    protected final List<Map> operations = []

    void add(String... items) {
        items.each {
            operations.add([ add: [ name: it ] ])
        }
    }

    void add(Long... items) {
        items.each {
            operations.add([ add: [ id: it.toString() ] ])
        }
    }

    void remove(String... items) {
        items.each {
            operations.add([ remove: [ name: it ] ])
        }
    }

    void remove(Long... items) {
        items.each {
            operations.add([ remove: [ id: it.toString() ] ])
        }
    }

    void set(String... items) {
        // One set entry holds every item, whereas add and remove record one entry per item.
        operations.add([ set: items.collect { [ name : it ] } ])
    }

    void set(Long... items) {
        operations.add([ set: items.collect { [ id : it.toString() ] } ])
    }

    void clear() {
        operations.add([ set: [ ] ])
    }

    List<Map> get() {
        operations
    }
}
