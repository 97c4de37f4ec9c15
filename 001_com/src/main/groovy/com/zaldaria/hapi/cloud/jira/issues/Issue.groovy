/*
 * Declares the contract for a Jira Cloud issue: read accessors for its fields, custom fields,
 * links, comments and related issues, plus operations that change it. Changes go through update,
 * transition and createSubTask, which take a closure configured by a delegate type, or through the
 * link, unlink, addComment and delete methods. Several of these return an Issue, so calls can be
 * chained. The shared TypeReferences constants let code working on issues describe collection
 * element types in one place.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.components.comments.Comment
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.utils.TypeReferences
import com.atlassian.jira.rest.clientv2.model.IssueLink
import com.atlassian.jira.rest.clientv2.model.IssueTransition
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.JsonTypeBean
import com.atlassian.jira.rest.clientv2.model.Priority
import com.atlassian.jira.rest.clientv2.model.Project
import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.atlassian.jira.rest.clientv2.model.Resolution
import com.atlassian.jira.rest.clientv2.model.SecurityLevel
import com.atlassian.jira.rest.clientv2.model.Status
import com.atlassian.jira.rest.clientv2.model.Version

import java.sql.Timestamp

import javax.annotation.Nullable

interface Issue {
    /**
     * Interface fields are implicitly public static final, so each of these TypeReferences
     * instances is created once and shared by every implementer.
     */
    TypeReferences.VersionCollectionType VERSION_COLLECTION_TYPE = new TypeReferences.VersionCollectionType()
    TypeReferences.IssueCollectionType ISSUE_COLLECTION_TYPE = new TypeReferences.IssueCollectionType()
    TypeReferences.IssueLinkListType ISSUE_LINK_LIST_TYPE = new TypeReferences.IssueLinkListType()
    TypeReferences.IssueImplListType ISSUE_IMPL_LIST_TYPE = new TypeReferences.IssueImplListType()
    TypeReferences.AttachmentCollectionType ATTACHMENT_COLLECTION_TYPE = new TypeReferences.AttachmentCollectionType()
    TypeReferences.ProjectComponentCollectionType PROJECT_COMPONENT_COLLECTION_TYPE = new TypeReferences.ProjectComponentCollectionType()

    String getKey()

    String getId()

    Project getProjectObject()

    Long getProjectId()

    IssueTypeDetails getIssueType()

    User getAssignee()

    User getAssigneeUser()

    String getAssigneeId()

    Collection<ProjectComponent> getComponents()

    Collection<ProjectComponent> getComponentObjects()

    User getReporterUser()

    User getReporter()

    String getReporterId()

    User getCreator()

    String getCreatorId()

    String getDescription()

    String getSummary()

    String getEnvironment()

    Collection<Version> getAffectedVersions()

    Collection<Version> getFixVersions()

    Timestamp getDueDate()

    SecurityLevel getSecurityLevel()

    Long getSecurityLevelId()

    Priority getPriority()

    @Deprecated
    @Nullable
    Priority getPriorityObject()

    String getResolutionId()

    Resolution getResolution()

    @Deprecated
    Resolution getResolutionObject()

    Long getNumber()

    Long getVotes()

    Long getWatches()

    Timestamp getCreated()

    Timestamp getUpdated()

    Timestamp getResolutionDate()

    Status getStatus()

    String getStatusId()

    @Deprecated
    Status getStatusObject()

    Long getOriginalEstimate()

    Long getEstimate()

    Long getTimeSpent()

    boolean isSubTask()

    Long getParentId()

    Issue getParentObject()

    Issue update(@DelegatesTo(IssueUpdateDelegate) Closure<?> closure)

    Comment addComment(String body)

    Collection<Comment> getComments()

    List<Issue> getSubtasks()

    Collection<Issue> getSubTaskObjects()

    /**
     * Each linking operation is overloaded to take either an Issue object or an issue key string.
     */
    void link(final String linkType, final Issue issue)

    void link(final String linkType, final String issueKey)

    void unlink(final String linkType, final Issue issue)

    void unlink(final String linkType, final String issueKey)

    Issue getEpic()

    EntityProperties getEntityProperties()

    String getSelf()

    IssueIterator getStories()

    List<IssueLink> getInwardLinks()

    List<IssueLink> getOutwardLinks()

    List<LabelLike> getLabels()

    Issue refresh()

    Collection<Attachment> getAttachments()

    /**
     * The summary is passed directly, and every other field of the new sub-task is set in the
     * closure against IssueCreationDelegate.
     */
    Issue createSubTask(String summary, @DelegatesTo(IssueCreationDelegate) Closure<?> closure)

    /**
     * The transition is chosen by its name string; the overload below also takes a closure typed
     * against the same IssueUpdateDelegate as update.
     */
    Issue transition(String transitionName)

    Issue transition(String transitionName, @DelegatesTo(IssueUpdateDelegate) Closure<?> closure)

    Map<String, Object> getFields()

    /**
     * The Object return type leaves the caller to cast the value to whatever the field holds; the
     * overload below looks the field up by numeric id instead of name.
     */
    Object getCustomFieldValue(String fieldName)

    Object getCustomFieldValue(Long fieldId)

    void delete()

    Map<String, String> getNames()

    Map<String, JsonTypeBean> getSchema()

    List<IssueTransition> getTransitions()

    /**
     * Mirrors the name and id lookups of getCustomFieldValue, returning a boolean.
     */
    boolean isCustomFieldInContext(String fieldName)

    boolean isCustomFieldInContext(Long fieldId)

    List<IssueLink> getLinks()
}
