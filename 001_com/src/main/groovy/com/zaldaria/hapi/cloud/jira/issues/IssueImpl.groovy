/*
 * Wraps one Jira issue, as Jackson deserialized it from REST JSON, and exposes typed getters that
 * convert entries of the raw fields map into model beans through the shared ObjectMapper; each
 * non-private method first records a metrics call. When fields, names, schema or transitions are
 * missing locally, the issue is fetched once more over REST with those sections expanded, and the
 * result is cached in refreshedIssue for all later lookups. Writes such as comments, updates,
 * transitions, links and deletion go straight to the REST API, and error responses become specific
 * exceptions. Update and transition return a new lazily loaded issue, so this instance keeps its
 * old field values.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.comments.Comment
import com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.entityproperties.IssueEntityProperties
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.cloud.utils.IteratorUtils
import com.zaldaria.hapi.jira.exceptions.issues.CommentCreationException
import com.zaldaria.hapi.jira.exceptions.issues.CommentRetrievalException
import com.zaldaria.hapi.jira.exceptions.issues.DuplicateCustomFieldException
import com.zaldaria.hapi.jira.exceptions.issues.IssueDeletionException
import com.zaldaria.hapi.jira.exceptions.issues.IssueTransitionValidationException
import com.zaldaria.hapi.jira.exceptions.issues.IssueUpdateException
import com.zaldaria.hapi.jira.exceptions.issues.LinkCreationValidationException
import com.zaldaria.hapi.jira.exceptions.issues.LinkDeletionValidationException
import com.zaldaria.hapi.jira.exceptions.issues.NoSuchCustomFieldException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.IssueBean
import com.atlassian.jira.rest.clientv2.model.IssueLink
import com.atlassian.jira.rest.clientv2.model.IssueLinkTypes
import com.atlassian.jira.rest.clientv2.model.IssueTransition
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.JsonTypeBean
import com.atlassian.jira.rest.clientv2.model.PageOfComments
import com.atlassian.jira.rest.clientv2.model.Priority
import com.atlassian.jira.rest.clientv2.model.Project
import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.atlassian.jira.rest.clientv2.model.Resolution
import com.atlassian.jira.rest.clientv2.model.SecurityLevel
import com.atlassian.jira.rest.clientv2.model.Status
import com.atlassian.jira.rest.clientv2.model.Version
import com.atlassian.jira.rest.clientv3.model.CreatedIssue
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elvera.fixture.groovy.ClosureUtil

import groovy.json.JsonOutput
import groovy.transform.Memoized

import io.github.openunirest.http.Unirest

import java.sql.Timestamp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This class represents a Jira Issue
 * Note: An Issue is the core Atlassian domain object, a record of something that needs to be done. Issues represent items such as bugs, support tickets, to-dos and process steps. Issues can conform to a specified workflow and may be broken down into sub-tasks, as well as linked (in various relationships) to other issues.
 */
class IssueImpl extends IssueBean implements Issue {

    /**
     * Shared mapper used by every getter that turns a raw JSON map or list into a model type. It
     * is excluded from JSON so that converting or serializing the issue does not treat it as data.
     */
    @JsonIgnore final ObjectMapper objectMapper = MappingUtils.objectMapper

    /**
     * Cache for the expanded REST copy of this issue. It stays null until getIssueFromRestAPI
     * succeeds, so a failed fetch is retried on the next call that needs it.
     */
    @JsonIgnore
    private IssueBean refreshedIssue

    private static final Logger log = LoggerFactory.getLogger(IssueImpl)

    @Override
    String getKey() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getKey")
        return super.getKey()
    }

    @Override
    String getId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getId")
        return super.getId()
    }

    @Override
    String getSelf() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getSelf")
        return super.getSelf()
    }

    @Override
    Map<String, Object> getFields() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getFields")

        // The short-circuit means the REST fetch only happens when the deserialized fields map is
        // null or empty. In that case the whole fields map of the refreshed copy is adopted.
        if (!super.fields && issueFromRestAPI) {
            super.fields = issueFromRestAPI.fields
        }
        // Any key missing from the local map is looked up in the refreshed copy, which may trigger
        // the REST fetch. Groovy's withDefault also stores that looked-up value (or null) in the
        // underlying map, so each missing key costs at most one lookup. For example, an issue
        // loaded with only summary that reads duedate fetches the issue and caches its duedate, or
        // null.
        return super.fields.withDefault { key ->
            issueFromRestAPI ? issueFromRestAPI.fields[key] : null
        }
    }

    @Override
    Map<String, String> getNames() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getNames")

        // Names map field ids such as customfield_10010 to display names. They are normally only
        // present when the issue was requested with expand, so this usually falls back to the
        // refreshed copy.
        if (!super.names && issueFromRestAPI) {
            super.names = issueFromRestAPI.names
        }
        return super.names
    }

    @Override
    Map<String, JsonTypeBean> getSchema() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getSchema")

        // Same lazy fallback as names. The schema supplies the per-field type that
        // getCustomFieldAndConvert uses to decide on date conversion.
        if (!super.schema && issueFromRestAPI) {
            super.schema = issueFromRestAPI.schema
        }
        return super.schema
    }

    @Override
    List<IssueTransition> getTransitions() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getTransitions")

        // Transitions also come only from the expanded fetch. Once adopted they are never
        // refreshed, so after a transition this instance still lists the transitions of the old
        // status.
        if (!super.transitions && issueFromRestAPI) {
            super.transitions = issueFromRestAPI.transitions
        }
        return super.transitions
    }

    static IssueImpl fromMap(Map map) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "fromMap")
        return MappingUtils.objectMapper.convertValue(map, IssueImpl)
    }

    @Override
    String toString() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "toString")
        // Returning the key means string interpolation of an issue, as in log messages or JQL,
        // yields its key.
        return getKey()
    }

    @Override
    boolean isCustomFieldInContext(String customFieldName) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "isCustomFieldInContext")
        // Matches on display name only, so the result is true if at least one field has that name,
        // even when several fields share it.
        return names.containsValue(customFieldName)
    }

    @Override
    boolean isCustomFieldInContext(Long customFieldId) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "isCustomFieldInContext")
        // For id 10010 the key is "customfield_10010". toString turns the GString into a String,
        // because a GString does not hash equal to a String and containsKey would miss it.
        return names.containsKey("customfield_$customFieldId".toString())
    }

    @JsonIgnore
    IssueBean getIssueFromRestAPI() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getIssueFromRestAPI")

        // We need to make a call to the REST API to get the missing stuff
        if (refreshedIssue == null) {
            // Requests the issue with transitions, names and schema expanded, which are the
            // sections the lazy getters fall back on.
            try {
                def response = Unirest.get("/rest/api/2/issue/${this.getKey()}")
                        .queryString('expand', 'transitions,names,schema')
                        .asObject(IssueBean)
                refreshedIssue = response.getBody()
            } catch (Exception e) {
                // Failures are only logged, and null is returned. Callers then behave as if the
                // extra data does not exist.
                IssueImpl.log.warn("We failed to fetch the issue for supplementing some missing data", e)
            }
        }
        return refreshedIssue
    }

    @Override
    String getSummary() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getSummary")
        // Goes through getFields, so a summary missing locally can trigger the REST fallback.
        return (String) getFields().summary
    }

    @Override
    Project getProjectObject() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getProjectObject")
        return objectMapper.convertValue(this.getFields().project, Project)
    }

    /**
     * The id of the project for this issue.
     * @return The project id
     */
    @JsonIgnore
    Long getProjectId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getProjectId")
        // The project id arrives as a string. For example, "10000" is coerced to 10000L, and the
        // result is null when there is no project.
        return this.getProjectObject()?.id as Long
    }

    IssueTypeDetails getIssueType() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getIssueType")
        return objectMapper.convertValue(this.getFields().issuetype, IssueTypeDetails)
    }

    @Override
    User getAssignee() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getAssignee")
        return objectMapper.convertValue(this.getFields().assignee, UserImpl)
    }

    @Override
    User getAssigneeUser() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getAssigneeUser")
        return this.assignee
    }

    @Override
    String getAssigneeId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getAssigneeId")
        // Null when the issue is unassigned, because the assignee conversion yields null and the
        // safe navigation stops there.
        return this.assignee?.accountId
    }

/**
 * Returns the components assigned to the issue.
 *
 * @return The components assigned to the issue.
 */
    Collection<ProjectComponent> getComponents() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getComponents")
        // Uses the collection type reference declared on the Issue interface so that Jackson
        // builds ProjectComponent elements rather than plain maps.
        return objectMapper.convertValue(getFields().components, Issue.PROJECT_COMPONENT_COLLECTION_TYPE)
    }

    @Override
    Collection<ProjectComponent> getComponentObjects() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getComponentObjects")
        return getComponents()
    }

/**
 *
 * @return user that reports the issue or null if not exists
 */
    User getReporterUser() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getReporterUser")
        return (UserImpl) objectMapper.convertValue(fields.reporter, UserImpl)
    }

    @Override
    User getReporter() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getReporter")
        return getReporterUser()
    }

    @Override
    String getReporterId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getReporterId")
        return this.reporter?.accountId
    }

    @Override
    User getCreator() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getCreator")
        // The creator is taken from the reporter field, so getCreator and getReporter return the
        // same user.
        return this.reporter
    }

    @Override
    String getCreatorId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getCreatorId")
        return this.reporterId
    }

    @Override
    String getDescription() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getDescription")
        return fields.description
    }

    @Override
    String getEnvironment() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getEnvironment")
        return fields.environment
    }

    @Override
    Collection<Version> getAffectedVersions() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getAffectedVersions")
        return objectMapper.convertValue(fields.versions, Issue.VERSION_COLLECTION_TYPE)
    }

    @Override
    Collection<Version> getFixVersions() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getFixVersions")
        return objectMapper.convertValue(fields.fixVersions, Issue.VERSION_COLLECTION_TYPE)
    }

    @Override
    Timestamp getDueDate() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getDueDate")
        // duedate is a date-only string in yyyy-MM-dd form, and it is converted to a Timestamp at
        // midnight in the JVM default time zone.
        return convertDateStringToTimestamp(this.fields.duedate as String)
    }

    @Override
    SecurityLevel getSecurityLevel() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getSecurityLevel")
        return objectMapper.convertValue(this.getFields().security, SecurityLevel)
    }

    @Override
    Long getSecurityLevelId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getSecurityLevelId")
        // Security level ids are strings in the JSON, and they are coerced to Long here. The
        // result is null when no level is set.
        return this.securityLevel?.id as Long
    }

    @Override
    Priority getPriority() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getPriority")
        return objectMapper.convertValue(this.getFields().priority, Priority)
    }

    @Override
    Priority getPriorityObject() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getPriorityObject")
        return this.getPriority()
    }

    @Override
    Resolution getResolution() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getResolution")
        return objectMapper.convertValue(this.getFields().resolution, Resolution)
    }

    @Override
    Resolution getResolutionObject() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getResolutionObject")
        return this.getResolution()
    }

    @Override
    String getResolutionId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getResolutionId")
        return this.resolution?.id as String
    }

    @Override
    Long getNumber() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getNumber")
        // Returns the numeric issue id, not the number after the project prefix in the key. For
        // example, id "10001" gives 10001L whatever the key is.
        return this.id as Long
    }

    @Override
    Long getWatches() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getWatches")
        // Missing watches data or a missing count falls back to 0. This differs from getVotes,
        // which can return null.
        return (this.fields.watches?.watchCount as Long) ?: 0
    }

    @Override
    Long getVotes() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getVotes")
        return this.fields.votes?.votes
    }

    @Override
    Timestamp getResolutionDate() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getResolutionDate")
        // Datetime fields go through the stricter datetime parser, unlike duedate, which is a
        // plain date.
        return convertDateTimeStringToTimestamp(this.fields.resolutiondate as String)
    }

    @Override
    Timestamp getUpdated() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getUpdated")
        return convertDateTimeStringToTimestamp(this.fields.updated as String)
    }

    @Override
    Timestamp getCreated() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getCreated")
        return convertDateTimeStringToTimestamp(this.fields.created as String)
    }

    @Override
    Status getStatus() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getStatus")
        return objectMapper.convertValue(this.getFields().status,
                Status)
    }

    @Override
    String getStatusId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getStatusId")
        return this.status?.id as String
    }

    @Override
    Status getStatusObject() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getStatusObject")
        return this.getStatus()
    }

    @Override
    Long getTimeSpent() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getTimeSpent")
        return this.fields.timespent as Long
    }

    @Override
    Long getEstimate() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getEstimate")
        return this.fields.timeestimate as Long
    }

    @Override
    Long getOriginalEstimate() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getOriginalEstimate")
        return this.fields.timeoriginalestimate as Long
    }

    @Override
    Collection<Issue> getSubTaskObjects() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getSubTaskObjects")
        // Subtasks are converted to the Issue collection type here. getSubtasks converts the same
        // data with the list type constant instead.
        return objectMapper.convertValue(this.getFields().subtasks, Issue.ISSUE_COLLECTION_TYPE)
    }

    @Override
    Issue getParentObject() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getParentObject")
        // The parent entry in fields is only a stub, so its key, id and self are wrapped in a
        // LazyLoadedIssue rather than fetching the parent now.
        return fields.parent ?
                new LazyLoadedIssue(new CreatedIssue(key: fields.parent.key,
                        id: fields.parent.id as Long,
                        self: fields.parent.self)) :
                null
    }

    @Override
    Long getParentId() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getParentId")
        return fields.parent?.id as Long
    }

    @Override
    boolean isSubTask() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "isSubTask")
        // The issue type says whether it is a sub-task; a story under an epic has a parent too.
        return fields.issuetype?.subtask
    }

    /**
     * Adds a comment to an issue
     *
     * @param body - body of comment
     * @return CommentImpl - the newly created comment
     * @throws CommentCreationException - if the comment creation fails.
     */
    Comment addComment(String body) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "addComment")
        // Posts to version 2 of the API, which takes the comment body as a plain string and
        // accepts the JSON map built here.
        def response = Unirest.post("/rest/api/2/issue/$id/comment")
                .header("Content-Type", "application/json")
                .body(JsonOutput.toJson([body: body]))
                .asString()

        // A success response is mapped to CommentImpl. An error response is mapped to an
        // ErrorCollection, which the closure wraps in a CommentCreationException.
        return MappingUtils.convertResponse(response, CommentImpl, ErrorCollection) {
            throw new CommentCreationException(it)
        }
    }

    @Override
    @JsonIgnore
    Collection<Comment> getComments() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getComments")

        // Iterate through the paged comments API
        def iterator = new Iterator<List<Comment>>() {
            // Paging state is held by the anonymous iterator. Each call to next fetches one page
            // and advances offset by the number of comments actually returned.
            private boolean hasMoreResults = true
            private int offset = 0
            private int MAX_RESULTS = 100

            @Override
            boolean hasNext() {
                return hasMoreResults
            }

            @Override
            List<Comment> next() {
                // Comments are requested in creation order, in pages of at most MAX_RESULTS,
                // starting at the current offset.
                def response = Unirest.get("/rest/api/2/issue/${id}/comment")
                        .header("Accept", "application/json")
                        .queryString("startAt", offset)
                        .queryString("maxResults", MAX_RESULTS)
                        .queryString("orderBy", "created")
                        .asString()

                def commentResults = MappingUtils.convertResponse(response, PageOfComments, ErrorCollection) {
                    throw new CommentRetrievalException(it)
                }
                // With 250 comments the offset goes 100, 200, then 250, after which total > offset
                // is false and paging stops. With no comments, the first page leaves offset 0 and
                // total 0, so one request is made.
                offset += commentResults.comments.size()
                hasMoreResults = commentResults.total > offset
                return MappingUtils.objectMapper.convertValue(commentResults.comments, new TypeReference<List<CommentImpl>>() {})
            }
        }

        // The page iterator is flattened, and collect drains it, so every page is fetched before
        // this method returns.
        return IteratorUtils.flatten(iterator).collect().toList()
    }

    @Override
    List<Issue> getSubtasks() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getSubtasks")
        return objectMapper.convertValue(this.getFields().subtasks, Issue.ISSUE_IMPL_LIST_TYPE)
    }

    /**
     * Update the issue from a specification.
     * @param specification the update specification
     * @return the updated issue
     */
    Issue update(@DelegatesTo(IssueUpdateDelegate) Closure specification) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "update")

        // The specification runs against an IssueUpdateDelegate for this issue, and the returned
        // delegate holds the field values and update operations it collected.
        def delegate = ClosureUtil.callWithDelegateFirst(specification, new IssueUpdateDelegate(getKey(), this))

        // fields sets values outright, while update carries operation lists. Both are sent in one
        // request.
        def body = [
                fields: delegate.fields,
                update: delegate.update
        ]

        // Make the update call
        def response = Unirest.put("/rest/api/3/issue/$id")
                .header("Content-Type", "application/json")
                .queryString("overrideScreenSecurity", delegate.skipScreenCheck)
                .body(objectMapper.writeValueAsString(body))
                .asString()

        // throw exception on error
        MappingUtils.convertResponse(response, ErrorCollection) { throw new IssueUpdateException(it) }

        // return the updated issue
        return new LazyLoadedIssue(new CreatedIssue(key: key, id: id, self: self))
    }

    @Override
    Collection<Attachment> getAttachments() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getAttachments")
        return objectMapper.convertValue(this.getFields().attachment, Issue.ATTACHMENT_COLLECTION_TYPE)
    }

    /**
     * Link this issue to another issue.
     * @param linkDirectionName the name of the link direction that this issue would assume e.g. blocks, is blocked by, duplicates, is duplicated by
     * @param target the other issue to link to
     */
    @Override
    void link(final String linkDirectionName, final Issue target) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "link")
        this.link(linkDirectionName, target.key)
    }

    /**
     * Link this issue to another issue by key.
     * @param linkDirectionName the name of the link direction that this issue would assume e.g. blocks, is blocked by, duplicates, is duplicated by
     * @param targetIssueKey the key of the other issue to link to
     */
    @Override
    void link(final String linkDirectionName, final String targetIssueKey) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "link")
        // Link types come from the memoized lookup, so repeated links from the same issue reuse
        // one server response.
        def linkTypes = getIssueLinkTypes()

        // See if the link direction name matches the inward name of a link
        def linkType = linkTypes.issueLinkTypes.find { link -> link.inward == linkDirectionName }

        if (linkType) {
            // When the name matches an inward name, the target is sent as inwardIssue and this
            // issue as outwardIssue. For example, link("is blocked by", "ABC-2") on a type whose
            // inward name is "is blocked by" posts inwardIssue ABC-2 and outwardIssue as this key.
            createLink(linkType.name, targetIssueKey, this.key)
            return
        }

        // See if the link direction name matches the outward name of a link
        linkType = linkTypes.issueLinkTypes.find { link ->
            link.outward == linkDirectionName
        }

        if (linkType) {
            // When the name matches an outward name, the roles swap: this issue is sent as
            // inwardIssue and the target as outwardIssue.
            createLink(linkType.name, this.key, targetIssueKey)
            return
        }

        // Throw an exception as we have no match of a link direction name to this type of link
        throw new LinkCreationValidationException("Could not find a link type matching name '$linkDirectionName'")
    }

    /**
     * Get all issue link types from the server
     * @return list of linktypes from the server
     */
    @Memoized
    private IssueLinkTypes getIssueLinkTypes() {
        // Memoized results are only cached after a successful return, and a failed fetch throws
        // LinkCreationValidationException, so the next call tries again.
        def linkTypesResponse = Unirest.get("/rest/api/2/issueLinkType").asString()
        IssueLinkTypes issueLinkTypes = MappingUtils.convertResponse(linkTypesResponse, IssueLinkTypes, ErrorCollection) {
            throw new LinkCreationValidationException("Failed to fetch issue link types")
        }
        return issueLinkTypes
    }

    @JsonIgnore
    private void createLink(String linkName, String inwardIssueKey, String outwardIssueKey) {
        // The request body names the link type by name, not id, and identifies both issues by key.
        def response = Unirest.post("/rest/api/2/issueLink")
                .header("Content-Type", "application/json")
                .body([inwardIssue: [key: inwardIssueKey], outwardIssue: [key: outwardIssueKey], type: [name: linkName]]).asString()

        MappingUtils.convertResponse(response, ErrorCollection) { throw new LinkCreationValidationException(it) }
    }

    /**
     * Unlink this issue from another issue.
     * @param linkTypeName an issues link type name, e.g. blocks
     * @param target the other issue to unlink from
     */
    @Override
    void unlink(final String linkTypeName, final Issue target) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "unlink")
        unlink(linkTypeName, target.key)
    }

    /**
     * Unlink this issue from another issue by key.
     * @param linkTypeName an issues link type name, e.g. blocks
     * @param targetIssueKey the key of the other issue to unlink from
     */
    @Override
    void unlink(final String linkTypeName, final String targetIssueKey) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "unlink")
        // Searches the links this instance already holds, matching either direction by the type's
        // name for that side and the other issue's key. Only the first match is deleted.
        def issueLink = links.find { link ->
            (link.type.outward == linkTypeName && link.outwardIssue?.key == targetIssueKey)
                    || (link.type.inward == linkTypeName && link.inwardIssue?.key == targetIssueKey)
        }

        if (!issueLink) {
            // Raised before any request is made when no held link matches the name and key pair.
            throw new LinkDeletionValidationException("Could not find a link named '$linkTypeName' from $key to $targetIssueKey")
        }

        // Deletion is by the link's own id, taken from the matched link entry.
        def response = Unirest.delete("/rest/api/2/issueLink/$issueLink.id")
                .header("Content-Type", "application/json")
                .asString()

        MappingUtils.convertResponse(response, ErrorCollection) { throw new LinkDeletionValidationException(it) }
    }

    @Override
    @JsonIgnore
    /**
     * Returns the stories for this issue if it is an epic.
     * Return any issues under it.
     * @return an iterator over the issues whose parent is this issue.
     */
    IssueIterator getStories() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getStories")
        // Runs a JQL search for issues whose parent is this key, so it returns children of any
        // hierarchy level, not only epic stories.
        return Issues.search("parent = ${this.key}")
    }


    @Override
    List<IssueLink> getInwardLinks() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getInwardLinks")
        // Keeps the link entries that carry an inwardIssue. getOutwardLinks keeps those that carry
        // an outwardIssue.
        return this.links.findAll { it.inwardIssue }
    }

    @Override
    List<IssueLink> getOutwardLinks() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getOutwardLinks")
        return this.links.findAll { it.outwardIssue }
    }

    @Override
    List<LabelLike> getLabels() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getLabels")
        // Each raw label string is wrapped in a LabelLike.
        return this.fields.labels.collect { new LabelLike(it as String) }
    }

    @Override
    Issue refresh() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "refresh")
        // Loads a new issue by key and leaves this instance unchanged, so callers must use the
        // returned object.
        return Issues.getByKey(this.key)
    }

    @Override
    /**
     * Create a sub task under this issue
     * @param issueTypeName the name of the sub task issue type
     * @param specification a specification for issue creation
     * @return the newly created sub task
     */
    Issue createSubTask(String issueTypeName, @DelegatesTo(IssueCreationDelegate) Closure specification) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "createSubTask")
        // The subtask goes in this issue's project. setParent runs before the caller's
        // specification, so values the specification sets are applied after it.
        return Issues.create(this.fields.project.key as String, issueTypeName) {
            setParent(key)
            ClosureUtil.callWithDelegateFirst(specification, delegate)
        }
    }

    /**
     * Returns the epic of this issue.
     * @return the parent issue when it is an epic, otherwise null
     */
    @Override
    @JsonIgnore
    Issue getEpic() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getEpic")
        // Only a parent whose issue type has hierarchyLevel 1 counts as an epic. That parent is
        // then fetched in full by key, and any other parent gives null.
        if (this.fields.parent && this.fields.parent?.fields?.issuetype?.hierarchyLevel == 1) {
            return Issues.getByKey(this.fields.parent.key as String)
        } else {
            return null
        }
    }

    @Override
    EntityProperties getEntityProperties() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getEntityProperties")
        // A new IssueEntityProperties bound to this issue is built on every call.
        new IssueEntityProperties(this)
    }

    /**
     * Transition this issue by name
     * @param transitionName the name of the transition to perform
     * @param specification closure delegate specification for tweaking field values
     */
    @Override
    Issue transition(String transitionName, @DelegatesTo(IssueUpdateDelegate) Closure specification = {}) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "transition")

        // Perform checks against the available transitions
        def matchingTransitions = getTransitions().findAll { it.name == transitionName }

        // If the first transition with this name is marked unavailable, the method fails at once,
        // even if a later one with the same name is available.
        if (matchingTransitions && !matchingTransitions.first().isAvailable) {
            throw new IssueTransitionValidationException("This transition is not currently available")
        }

        def matchingTransition = matchingTransitions.find {
            it.isAvailable
        }

        // Reached when no available transition has the name. For example, with Start and Done
        // available, transition("Close") fails with the list [Start, Done] and the requested name.
        if (!matchingTransition) {
            def availableTransitions = getTransitions().findAll { it.isAvailable }
            throw new IssueTransitionValidationException(availableTransitions*.name as List, transitionName)
        }

        // Determine the contents of this transition
        def delegate = ClosureUtil.callWithDelegateFirst(specification, new IssueUpdateDelegate(key, this))

        // Build the request body
        def body = [
                fields    : delegate.fields,
                update    : delegate.update,
                transition: [
                        'id': matchingTransition.id
                ]
        ]

        // The request carries the transition id alongside the fields and update sections, in one
        // version 3 call.
        def response = Unirest.post("/rest/api/3/issue/${id}/transitions")
                .header("Content-Type", "application/json")
                .body(JsonOutput.toJson(body))
                .asJson()

        // The body may be empty on success, so safe navigation keeps this from failing before the
        // status check.
        def jsonBody = response.getBody()?.getObject()

        // Only 204 counts as success. Any other status fails, with the entries of the errors
        // object appended to the message when present.
        if (response.status != 204) {
            def errors = jsonBody?.has("errors") ? jsonBody.getJSONObject("errors").collect().join(" ") : ""
            throw new IssueTransitionValidationException("Error while transitioning issue: $response.status $response.statusText. $errors")
        }

        // return the updated issue
        return new LazyLoadedIssue(new CreatedIssue(key: key, id: id, self: self))
    }

    @Override
    Object getCustomFieldValue(String customFieldName) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getCustomFieldValue")
        // Finds every field id whose display name equals the given name. For example, two fields
        // both named Team give two ids and a DuplicateCustomFieldException.
        def customFieldIds = getNames().findAll { it.value == customFieldName }*.key

        if (customFieldIds.size() > 1) {
            throw new DuplicateCustomFieldException(customFieldName)
        }

        if (!customFieldIds) {
            throw new NoSuchCustomFieldException(customFieldName)
        }

        def customFieldId = customFieldIds.first()

        return getCustomFieldAndConvert(customFieldId)
    }

    @Override
    Object getCustomFieldValue(Long customFieldId) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getCustomFieldValue")
        // Builds the String key the names map uses, such as customfield_10010 for 10010, before
        // checking that the field exists on this issue.
        def customFieldStringId = "customfield_$customFieldId".toString()

        if (!getNames().containsKey(customFieldStringId)) {
            throw new NoSuchCustomFieldException(customFieldId)
        }

        return getCustomFieldAndConvert(customFieldStringId)
    }

    private Object getCustomFieldAndConvert(String customFieldId) {
        // If value is null then return null
        if (fields[customFieldId] == null) {
            return null
        } else {
            // The schema type decides conversion: date and datetime values become Timestamps, and
            // every other type is returned as the raw deserialized value.
            def schemaType = getSchema()[customFieldId].type
            switch (schemaType) {
                case "date":
                    return convertDateStringToTimestamp(fields[customFieldId] as String)
                case "datetime":
                    return convertDateTimeStringToTimestamp(fields[customFieldId] as String)
                default:
                    return fields[customFieldId]
            }
        }
    }

    Timestamp convertDateStringToTimestamp(String dateStr) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "convertDateStringToTimestamp")
        // A null or empty string returns null rather than failing in LocalDate.parse.
        if (!dateStr) return null

        // Parse the string into a LocalDate object
        LocalDate localDate = LocalDate.parse(dateStr)

        // Convert the LocalDate object into a LocalDateTime object with a time of midnight
        LocalDateTime localDateTime = localDate.atStartOfDay()

        // Convert the LocalDateTime object into a Timestamp object
        return Timestamp.valueOf(localDateTime)
    }

    Timestamp convertDateTimeStringToTimestamp(String dateTimeStr) {
        CloudMetricsCollector.collect(IssueImpl.class.name, "convertDateTimeStringToTimestamp")
        // A null or empty string returns null. Otherwise the text must have exactly three
        // fractional digits and an offset, or parsing throws.
        if (!dateTimeStr) return null
        // Parse the string into a LocalDateTime object
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
        // Parsing into LocalDateTime drops the offset, so the Timestamp holds the wall-clock time
        // as written. For example, a value ending T10:15:30.000+0200 becomes 10:15:30 in the JVM
        // default zone.
        LocalDateTime localDateTime = LocalDateTime.parse(dateTimeStr, formatter)

        // Convert the LocalDateTime object into a Timestamp object
        return Timestamp.valueOf(localDateTime)
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "delete")
        String issueKey = this.getKey()
        // deleteSubtasks is sent as true, so any subtasks are deleted with the issue.
        def response = Unirest.delete("/rest/api/2/issue/$issueKey")
                .header("Content-Type", "application/json")
                .queryString("deleteSubtasks", true)
                .asString()

        // Only an error response matters, and it is thrown as IssueDeletionException.
        MappingUtils.convertResponse(response, ErrorCollection) { throw new IssueDeletionException(it) }
    }

    @Override
    @JsonIgnore
    List<IssueLink> getLinks() {
        CloudMetricsCollector.collect(IssueImpl.class.name, "getLinks")
        // Converts the raw issuelinks entries into IssueLink beans. unlink, getInwardLinks and
        // getOutwardLinks all read this list.
        return objectMapper.convertValue(this.getFields().issuelinks, Issue.ISSUE_LINK_LIST_TYPE)
    }
}
