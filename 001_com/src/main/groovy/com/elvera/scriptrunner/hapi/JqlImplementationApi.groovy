/*
 * Counts or iterates query results, matching IssuesApi's count and search.
 */
package com.elvera.scriptrunner.hapi

interface JqlImplementationApi<ISSUE_ITERATOR> {
    long count(String jql)

    ISSUE_ITERATOR query(String jql)
}
