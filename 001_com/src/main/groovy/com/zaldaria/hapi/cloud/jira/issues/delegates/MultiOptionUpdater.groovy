/*
 * Records add, remove and set steps on options keyed by value, in call order; get returns that
 * same list, not a copy.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

class MultiOptionUpdater {

    protected final List<Map> operations = []

    void add(String... items) {
        items.each {
            operations.add([ add: [ value: it ] ])
        }
    }

    void remove(String... items) {
        items.each {
            operations.add([ remove: [ value: it ] ])
        }
    }

    void set(String... items) {
        operations.add([ set: items.collect { [ value : it ] } ])
    }

    List get() {
        operations
    }
}
