/*
 * Collects field values and update operations for an existing issue, identified by its key and
 * based on its current state. Field metadata comes from the Jira REST editmeta endpoint and is
 * memoized, so repeated calls with the same screen-check flag reuse the first response. Comments
 * are stored as pending update operations.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.zaldaria.hapi.cloud.utils.WikiToAdfConverter
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.FieldMetadata
import com.atlassian.jira.rest.clientv2.model.IssueUpdateMetadata
import groovy.transform.Memoized

import io.github.openunirest.http.Unirest

import com.zaldaria.hapi.jira.exceptions.issues.NoAdminRightsMetadataException

/**
 * Concrete delegate for updating existing issues.
 * @see AbstractIssuesDelegate
 */
class IssueUpdateDelegate extends AbstractIssuesDelegate<Map<String, FieldMetadata>, FieldMetadata> {

    /**
     * Used only to build the editmeta URL.
     */
    private final String issueKey

    IssueUpdateDelegate(String issueKey, Issue originalIssue) {
        super(originalIssue)

        // Both maps start empty so that only values set afterwards are sent.
        this.fields = [:]
        this.update = [:]
        this.issueKey = issueKey
    }

    /**
     * Gets the metadata without overriding the screen.
     * @return the metadata
     */
    @Memoized
    Map<String, FieldMetadata> getMetaDatas() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate", "getMetaDatas")
        // The no-argument form always asks for metadata with screen security respected, cached
        // separately from the flagged overload.
        getMetaDatas(false)
    }

    /**
     * Calls the JIRA REST API and fetches the edit metadata.
     * @param skipScreenCheck whether we allow overriding the screen or not
     * @return the metadata
     */
    @Memoized
    Map<String, FieldMetadata> getMetaDatas(boolean skipScreenCheck) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate", "getMetaDatas")
        // Expanding projects.issuetypes.fields returns full per-field metadata, and the flag is
        // sent as overrideScreenSecurity.
        def response = Unirest.get("/rest/api/2/issue/${this.issueKey}/editmeta")
                .queryString("expand", "projects.issuetypes.fields")
                .queryString("overrideScreenSecurity", skipScreenCheck)
                .asString()
        // An error response goes to the closure, which throws NoAdminRightsMetadataException, so
        // callers never receive a partial map; on success only the fields map is returned.
        MappingUtils.convertResponse(response, IssueUpdateMetadata, ErrorCollection, { throw new NoAdminRightsMetadataException(it) }).fields
    }

    /**
     * Sets a comment in a String
     * @param comment the comment to add
     */
    void setComment(String comment) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate", "setComment")
        // Wiki markup is converted to ADF first, and assigning update.comment replaces any comment
        // set earlier, so only the last one is added.
        update.comment = [[add: [body: WikiToAdfConverter.convertWikiToAdf(comment)]]]
    }

    /**
     * Add a comment as a map
     * @param comment a map in ADF format
     */
    void setComment(Map comment) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate", "setComment")
        // The map is used as the comment body unchanged, so it must already be valid ADF; like the
        // String form, it overwrites an earlier pending comment.
        update.comment = [[add: [body: comment]]]
    }
}
