/*
 * Reads Jira create metadata for a project: the issue types that can be created in it, and the
 * fields for one issue type. The issue-type list comes from a single request and is cached per
 * project key. Field metadata is gathered page by page until the server's total is reached. Error
 * bodies are thrown as IssueTypeMetaException or CreateMetaException.
 */
package com.zaldaria.hapi.cloud.utils

import com.zaldaria.hapi.jira.exceptions.issues.CreateMetaException
import com.zaldaria.hapi.jira.exceptions.issues.IssueTypeMetaException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.FieldCreateMetadata
import com.atlassian.jira.rest.clientv2.model.IssueTypeIssueCreateMetadata
import com.atlassian.jira.rest.clientv2.model.PageOfCreateMetaIssueTypeWithField
import com.atlassian.jira.rest.clientv2.model.PageOfCreateMetaIssueTypes

import groovy.transform.Memoized

import io.github.openunirest.http.Unirest

class IssueTypesCreateMeta {

    /**
     * Get the issue types that might be creatable for a particular project.
     *
     * @param projectKey The project id or key to for which to get issue types
     * @return a list of issue types possible for adding to the project via the API
     * */
    @Memoized
    static List<IssueTypeIssueCreateMetadata> getIssueTypes(String projectKey) {
        def response = Unirest.get("/rest/api/2/issue/createmeta/${projectKey}/issuetypes")
                .asString()

        // @Memoized returns this same list instance on later calls with the same key, so a caller
        // that changes it changes every later result.
        MappingUtils.convertResponse(response, PageOfCreateMetaIssueTypes, ErrorCollection) { throw new IssueTypeMetaException(it) }.issueTypes as List
    }

    /**
     * Provides the field metadata for creating an issue for a given project and issue type
     * @param projectKey the id or key of the project which the for which to get create meta
     * @param issueTypeId a unique id of the issue type
     * @return a list of all the possible field create data
     * */
    static List<FieldCreateMetadata> getCreateFieldMetadataForAProjectAndIssueTypeId(String projectKey, String issueTypeId) {
        def allFields = []

        def startAt = 0
        // This only requests 50 per page; the loop advances by the page size the server actually
        // reports.
        def maxResults = 50
        // The loop ends only by returning once the total is covered, or by the closure's
        // exception.
        while (true) {
            def response = Unirest.get("/rest/api/2/issue/createmeta/${projectKey}/issuetypes/${issueTypeId}")
                    .queryString('startAt', startAt)
                    .queryString('maxResults', maxResults)
                    .asString()

            def createMetaResults =
                    MappingUtils.convertResponse(response, PageOfCreateMetaIssueTypeWithField, ErrorCollection) { throw new CreateMetaException(it) }
            // Fields are appended in page order, so the result keeps the server's ordering across
            // pages.
            allFields.addAll(createMetaResults.fields as List)
            // With total 120 and a page size of 50, startAt goes 0, 50, 100; at 100 the sum is
            // 150, which is at least 120, so it returns after three requests.
            if (startAt + createMetaResults.maxResults >= createMetaResults.total) {
                return allFields
            }
            startAt += createMetaResults.maxResults
        }
    }

}
