/*
 * Queues edits of an issue's labels, starting from its current labels.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

class MultiStringLabelUpdater extends MultiStringUpdater {
    MultiStringLabelUpdater(List<String> labels) {
        super(labels)
    }
}
