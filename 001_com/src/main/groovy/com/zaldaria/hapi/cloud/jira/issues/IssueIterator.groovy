/*
 * Wraps an issue iterator together with the JQL that produced it, forwarding iteration to the
 * wrapped iterator and adding a Stream view. Its toString never reads the wrapped iterator; it
 * runs its own key-only query and a count for the same JQL, so printing does not consume results.
 */
package com.zaldaria.hapi.cloud.jira.issues

import groovy.lang.Delegate
import groovy.transform.Memoized

import java.util.Spliterators
import java.util.stream.Stream
import java.util.stream.StreamSupport

class IssueIterator implements Iterator<Issue> {

    @Delegate
    private final Iterator<Issue> delegate

    private final String jql

    // The maximum number of keys to return in the toString() method.
    private static final int MAX_KEYS = 10

    IssueIterator(Iterator<Issue> delegate, String jql) {
        this.delegate = delegate
        this.jql = jql
    }

    @Override
    @Memoized
    String toString() {
        // Memoized, so the first summary is cached; later changes to matching issues are not
        // shown. Example: 25 matches give ten keys then "and 15 more".
        def issueIterator = IssuesImplementation.ISSUES.query(jql, ['key'] as String[], '', MAX_KEYS)

        def issueKeys = []
        def iteratorCount = 0
        while (iteratorCount < MAX_KEYS && issueIterator.hasNext()) {
            def issue = issueIterator.next()
            issueKeys.add(issue.key)
            ++iteratorCount
        }

        if (!issueKeys) return '[]'

        def count = IssuesImplementation.ISSUES.count(jql)

        count > MAX_KEYS ? "[${issueKeys.join(', ')} and ${count - MAX_KEYS} more]" : "[${issueKeys.join(', ')}]"
    }

    Stream<Issue> stream() {
        // The stream draws from the same delegate, so consuming either one advances the other.
        StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false)
    }
}
