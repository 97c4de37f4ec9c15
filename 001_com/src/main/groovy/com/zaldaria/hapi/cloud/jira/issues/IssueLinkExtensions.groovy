/*
 * Groovy extension methods whose first parameter is the IssueLink they extend. They expose the
 * link's outward and inward issues under direction-neutral names, returning the stored values
 * unchanged.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.atlassian.jira.rest.clientv2.model.AllOfIssueLinkInwardIssue
import com.atlassian.jira.rest.clientv2.model.AllOfIssueLinkOutwardIssue
import com.atlassian.jira.rest.clientv2.model.IssueLink

class IssueLinkExtensions {

    /**
     * An alias to the ``outwardIssue`` field. You can use this property to create readable code:
     *
     * <pre>
     * def link = issue.linkedIssues.$link.destinationObject
     * </pre>
     */
    static AllOfIssueLinkOutwardIssue getDestinationObject(IssueLink self) {
        // Same value as reading outwardIssue directly; no extra lookup.
        return self.outwardIssue
    }

    /**
     * An alias to the ``inwardIssue`` field. You can use this property to create readable code:
     *
     * <pre>
     * def link = issue.linkedIssues.$link.sourceObject
     * </pre>
     */
    static AllOfIssueLinkInwardIssue getSourceObject(IssueLink self) {
        // Same value as reading inwardIssue directly.
        return self.inwardIssue
    }
}
