/*
 * Wraps a label string; equality, hashing and toString follow that string.
 */
package com.zaldaria.hapi.cloud.jira.issues

import groovy.transform.EqualsAndHashCode

@EqualsAndHashCode
class LabelLike {

    final String label

    LabelLike(String label) {
        this.label = label
    }

    @Override
    String toString() {
        label
    }
}
