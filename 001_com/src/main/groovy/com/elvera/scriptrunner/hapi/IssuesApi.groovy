/*
 * Gets issues by key, creates them via an IssueDelegate closure, and counts or searches by query.
 */
package com.elvera.scriptrunner.hapi

interface IssuesApi<ISSUE, ISSUE_ITERATOR> {
    ISSUE getByKey(String key)

    ISSUE create(String project, String issueType, @DelegatesTo(IssueDelegate) Closure<?> closure)

    long count(String jql)

    ISSUE_ITERATOR search(String jql)
}
