/*
 * Wraps the Jira REST client's project model so that each overridden getter and action first
 * records a usage metric under this class name and the method name. Most getters then return the
 * inherited field unchanged, but components, lead and archivedBy are converted through the shared
 * object mapper into this library's own component and user types. Email is fetched from the REST
 * API only when the inherited field is empty. Update, delete and component creation send REST
 * calls through Unirest and turn error bodies into library exceptions; update hands back a lazily
 * loaded project built from the server's reply instead of changing this instance.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.components.Component
import com.zaldaria.hapi.cloud.jira.components.ComponentImpl
import com.zaldaria.hapi.cloud.jira.components.ComponentsImplementation
import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentCreateDelegate
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.entityproperties.ProjectEntityProperties
import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.zaldaria.hapi.utils.MappingUtils
import com.zaldaria.hapi.jira.exceptions.projects.ProjectDeletionException
import com.zaldaria.hapi.jira.exceptions.projects.ProjectUpdateException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.ProjectCategory
import com.atlassian.jira.rest.clientv2.model.ProjectIdentifiers
import com.atlassian.jira.rest.clientv2.model.ProjectInsight
import com.atlassian.jira.rest.clientv2.model.ProjectPermissions
import com.atlassian.jira.rest.clientv2.model.Version
import com.elvera.fixture.groovy.ClosureUtil

import io.github.openunirest.http.Unirest

import java.time.OffsetDateTime

class ProjectImpl extends com.atlassian.jira.rest.clientv2.model.Project implements Project {

    @Override
    String getId() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getId"
        super.id
    }

    @Override
    String getKey() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getKey"
        super.key
    }

    @Override
    String getDescription() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getDescription"
        super.description
    }

    @Override
    String getName() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getName"
        super.name
    }

    @Override
    Collection<Component> getComponents() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getComponents"
        // Each raw component is copied field by field through the object mapper into a
        // ComponentImpl, so a new list of new objects is built on every call; changes to the
        // returned components do not touch this project.
        super.components.collect {
            return MappingUtils.getObjectMapper().convertValue(it, ComponentImpl)
        }
    }

    @Override
    User getLead() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getLead"
        // The lead is re-mapped into a UserImpl on every call; Jackson's convertValue returns null
        // for a null source, so a project without a loaded lead yields null.
        MappingUtils.getObjectMapper().convertValue(super.lead, UserImpl)
    }

    @Override
    List<IssueTypeDetails> getIssueTypes() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getIssueTypes"
        super.issueTypes
    }

    @Override
    String getUrl() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getUrl"
        super.url
    }

    @Override
    String getEmail() {
        // The lookup builds its path from `id`, which goes through getId and so records a second
        // metric. The path is relative, so it depends on the base URL Unirest is configured with.
        // If the reply has no object body, the safe navigation yields null, nothing is cached, and
        // the next call asks the server again.
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getEmail"
        // fetched on first use and kept for later calls
        super.email ?: (this.email = Unirest.get("/rest/api/2/project/${id}/email").asJson().body?.getObject()?.get('emailAddress'))
    }

    @Override
    com.atlassian.jira.rest.clientv2.model.Project.AssigneeTypeEnum getAssigneeType() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getAssigneeType"
        super.assigneeType
    }

    @Override
    List<Version> getVersions() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getVersions"
        super.versions
    }

    @Override
    ProjectCategory getProjectCategory() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getProjectCategory"
        super.projectCategory
    }

    @Override
    com.atlassian.jira.rest.clientv2.model.Project.ProjectTypeKeyEnum getProjectTypeKey() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getProjectTypeKey"
        super.projectTypeKey
    }

    @Override
    Boolean isSimplified() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "isSimplified"
        super.simplified
    }

    @Override
    com.atlassian.jira.rest.clientv2.model.Project.StyleEnum getStyle() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getStyle"
        super.style
    }

    @Override
    Boolean isPrivate() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "isPrivate"
        super.isPrivate
    }

    @Override
    ProjectPermissions getPermissions() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getPermissions"
        super.permissions
    }

    @Override
    UUID getUuid() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getUuid"
        super.uuid
    }

    @Override
    ProjectInsight getInsight() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getInsight"
        super.insight
    }

    @Override
    OffsetDateTime getRetentionTillDate() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getRetentionTillDate"
        super.retentionTillDate
    }

    @Override
    OffsetDateTime getArchivedDate() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getArchivedDate"
        super.archivedDate
    }

    @Override
    User getArchivedBy() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getArchivedBy"
        // Same mapper conversion as getLead, giving a fresh UserImpl each call.
        MappingUtils.getObjectMapper().convertValue(super.archivedBy, UserImpl)
    }

    @Override
    EntityProperties getEntityProperties(){
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "getEntityProperties"
        // A new entity-properties view bound to this project is created on every call.
        new ProjectEntityProperties(this)
    }

    @Override
    Project update(@DelegatesTo(ProjectUpdateDelegate) Closure<?> specification) {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "update"
        // The delegate starts with the current key and name, so a closure that sets only other
        // fields still sends both in the PUT body, while a closure that assigns them overrides
        // these defaults.
        def projectUpdateDelegate = new ProjectUpdateDelegate(
                key: key,
                name: name
        )
        // The closure runs with the delegate resolved first, and the returned object is what gets
        // serialized as the request body.
        def delegate = ClosureUtil.callWithDelegateFirst(specification, projectUpdateDelegate)
        // Update addresses the project by id, while delete below addresses it by key.
        def response = Unirest.put("/rest/api/2/project/${id}")
                .header("Content-Type", "application/json")
                .body(delegate)
                .asString()
        // A successful response is mapped to ProjectIdentifiers. An error response is parsed as an
        // ErrorCollection and passed to the closure, which throws, so an update never returns
        // normally after a server error.
        def projectIdentifiers = MappingUtils.convertResponse(response, ProjectIdentifiers, ErrorCollection) {
            throw new ProjectUpdateException(it)
        }
        // This instance keeps its old field values; callers must use the returned project to see
        // the new key or name.
        return new LazyLoadedProject(projectIdentifiers)
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "delete"
        // With enableUndo set to false the server is asked not to keep the project recoverable, so
        // the deletion is meant to be final.
        def deleteResponse = Unirest.delete("/rest/api/2/project/${key}")
                .queryString("enableUndo", false)
                .asString()
        // Only the error path matters here: an error body is turned into a
        // ProjectDeletionException, and nothing is returned on success.
        MappingUtils.convertResponse(deleteResponse, ErrorCollection) {
            throw new ProjectDeletionException(it)
        }
    }

    @Override
    Component createComponent(String name,
                              @DelegatesTo(ComponentCreateDelegate)
                                      Closure<?> specification = {}) {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "createComponent"
        // Creation goes to the shared components implementation, keyed by this project's key. With
        // the default empty closure, only the name is supplied.
        ComponentsImplementation.PROJECTS_COMPONENTS.createProjectComponent(key, name, specification)
    }

    @Override
    String toString() {
        CloudMetricsCollector.collect "com.zaldaria.hapi.cloud.jira.projects.ProjectImpl", "toString"
        // Even string conversion records a metric, so logging or interpolating a project counts as
        // a use. The result shows only the key, for example "Project: ABC".
        return "Project: ${key}"
    }

}
