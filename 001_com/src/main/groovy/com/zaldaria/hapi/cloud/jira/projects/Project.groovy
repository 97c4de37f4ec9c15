/*
 * Declares the view of a Jira project that callers read, plus actions to delete it, update it and
 * create a component in it, the last two configured by closures. Many getters hand back generated
 * REST client model types as they are.
 */
package com.zaldaria.hapi.cloud.jira.projects

import com.zaldaria.hapi.cloud.jira.components.Component
import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentCreateDelegate
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.zaldaria.hapi.cloud.jira.projects.delegates.ProjectUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.ProjectCategory
import com.atlassian.jira.rest.clientv2.model.ProjectInsight
import com.atlassian.jira.rest.clientv2.model.ProjectPermissions
import com.atlassian.jira.rest.clientv2.model.Version

import java.time.OffsetDateTime

/**
 * Representation of a Jira Project.
 */
interface Project {

    String getId()
    String getKey()
    String getDescription()
    String getName()
    Collection<Component> getComponents()
    User getLead()
    List<IssueTypeDetails> getIssueTypes()
    String getUrl()
    String getEmail()
    /**
     * The model's Project is written out in full because its simple name clashes with this
     * interface.
     */
    com.atlassian.jira.rest.clientv2.model.Project.AssigneeTypeEnum getAssigneeType()
    List<Version> getVersions()
    ProjectCategory getProjectCategory()
    com.atlassian.jira.rest.clientv2.model.Project.ProjectTypeKeyEnum getProjectTypeKey()
    /**
     * Returns a boxed Boolean, so the result can be null, not just true or false.
     */
    Boolean isSimplified()
    com.atlassian.jira.rest.clientv2.model.Project.StyleEnum getStyle()
    Boolean isPrivate()
    ProjectPermissions getPermissions()
    UUID getUuid()
    ProjectInsight getInsight()
    OffsetDateTime getRetentionTillDate()
    OffsetDateTime getArchivedDate()
    User getArchivedBy()
    EntityProperties getEntityProperties()

    /**
     * Deletes the project
     */
    void delete()

    /**
     * The closure's calls resolve against ProjectUpdateDelegate, and the result comes back as a
     * Project.
     */
    Project update(@DelegatesTo(ProjectUpdateDelegate)  Closure<?> specification)

    Component createComponent(String name, @DelegatesTo(ComponentCreateDelegate) Closure<?> specification)
}
