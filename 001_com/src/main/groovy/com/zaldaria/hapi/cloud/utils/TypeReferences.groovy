/*
 * Each nested class is an empty Jackson TypeReference subclass whose only job is to carry one
 * fixed collection type, such as a list of issue links, into a mapper call.
 */
package com.zaldaria.hapi.cloud.utils

import com.zaldaria.hapi.cloud.jira.issues.Attachment
import com.zaldaria.hapi.cloud.jira.issues.IssueImpl
import com.atlassian.jira.rest.clientv2.model.IssueLink
import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.atlassian.jira.rest.clientv2.model.Version
import com.fasterxml.jackson.core.type.TypeReference

// Jackson type tokens that keep the generic element types for deserialization
class TypeReferences {

    /**
     * Declaring a subclass puts the type argument into its superclass signature, which Jackson
     * reads at runtime despite erasure.
     */
    static class VersionCollectionType extends TypeReference<Collection<Version>> {
    }

    static class IssueCollectionType extends TypeReference<Collection<IssueImpl>> {
    }

    /**
     * This is typed as a List rather than a Collection, so callers get indexed elements.
     */
    static class IssueLinkListType extends TypeReference<List<IssueLink>> {
    }

    static class IssueImplListType extends TypeReference<List<IssueImpl>> {
    }

    static class AttachmentCollectionType extends TypeReference<Collection<Attachment>> {
    }

    static class ProjectComponentCollectionType extends TypeReference<Collection<ProjectComponent>> {
    }
}
