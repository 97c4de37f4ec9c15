/*
 * Key lookup and closure-driven creation, the issue half of IssuesApi.
 */
package com.elvera.scriptrunner.hapi

interface IssuesImplementationApi<ISSUE> {
    ISSUE getByKey(String key)

    ISSUE create(String project, String issueType, @DelegatesTo(IssueDelegate) Closure<?> closure)
}
