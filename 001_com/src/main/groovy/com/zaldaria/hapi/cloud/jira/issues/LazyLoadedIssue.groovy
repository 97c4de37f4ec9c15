/*
 * Wraps the response from creating an issue: key, id and self are read straight from that
 * response, and other members go to the full issue, which is loaded only once.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.atlassian.jira.rest.clientv3.model.CreatedIssue

class LazyLoadedIssue implements Issue {
    // The full issue is fetched by key only when a delegated member is first used
    @Lazy
    @Delegate(methodAnnotations = true)
    private IssueImpl delegate = { Issues.getByKey(createdIssue.key) as IssueImpl }()

    private final CreatedIssue createdIssue

    LazyLoadedIssue(CreatedIssue createdIssue) {
        this.createdIssue = createdIssue
    }

    @Override
    String getKey() {
        createdIssue.key
    }

    @Override
    String getId() {
        createdIssue.id
    }

    @Override
    String getSelf() {
        createdIssue.self
    }

    /**
     * Returns the key from the creation response, so printing the issue never triggers the fetch.
     */
    @Override
    String toString() {
        return key
    }
}
