/*
 * Static entry points for fetching, creating, counting and searching issues. Each records a metric
 * naming this class and the method, then passes its arguments to the shared
 * IssuesImplementation.ISSUES instance and returns that result unchanged.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate

class Issues {

    static Issue getByKey(String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.Issues', 'getByKey')
        IssuesImplementation.ISSUES.getByKey(key)
    }

    /**
     * DelegatesTo tells the type checker and IDEs that the closure's delegate is an
     * IssueCreationDelegate.
     */
    static Issue create(String projectKey, String issueTypeName, @DelegatesTo(IssueCreationDelegate) Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.Issues', 'create')
        IssuesImplementation.ISSUES.create(projectKey, issueTypeName, specification)
    }

    static long count(String jql) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.Issues', 'count')
        IssuesImplementation.ISSUES.count(jql)
    }

    static IssueIterator search(String jql) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.Issues', 'search')
        // The returned iterator's toString runs separate queries.
        IssuesImplementation.ISSUES.query(jql)
    }
}
