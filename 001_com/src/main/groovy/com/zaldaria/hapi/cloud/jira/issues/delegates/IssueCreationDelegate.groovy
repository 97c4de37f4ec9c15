/*
 * Builds the create request for a new issue from a caller-supplied field map, starting from a
 * blank issue with no pending update operations. Field metadata comes from the create metadata of
 * the project and issue type named in that map. It resolves the issue type's id by name first, and
 * results are memoized per argument.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.IssueImpl
import com.zaldaria.hapi.cloud.utils.IssueTypesCreateMeta
import com.atlassian.jira.rest.clientv2.model.FieldCreateMetadata
import groovy.transform.Memoized

/**
 * Creation delegate.
 * This class holds the knowledge on all fields.
 */
class IssueCreationDelegate extends AbstractIssuesDelegate<List<FieldCreateMetadata>, FieldCreateMetadata> {

    IssueCreationDelegate(Map fields) {
        // No issue exists yet, so the base delegate gets an empty IssueImpl.
        super(new IssueImpl())
        this.fields = fields
        this.update = [:]
    }

    /**
     * Gets the metadata for the project and issue type of the fields.
     * @param overrideScreenSecurity override screen security
     * @return the created metadata
     */
    @Memoized
    List<FieldCreateMetadata> getMetaDatas(boolean overrideScreenSecurity) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate", "getMetaDatas")
        // Requires fields.project.key and fields.issuetype.name; if project or issuetype is
        // missing, dereferencing it throws.
        def issueTypes = IssueTypesCreateMeta.getIssueTypes(fields.project.key as String)
        // The first issue type whose name matches is taken; with no match, the safe navigation
        // passes a null id on to the metadata lookup.
        def issueTypeId = issueTypes.find { it.name == fields.issuetype.name }?.id
        IssueTypesCreateMeta.getCreateFieldMetadataForAProjectAndIssueTypeId(fields.project.key, issueTypeId)
    }
}
