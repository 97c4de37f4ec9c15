/*
 * Collects the properties used to create a Jira project. Key, name, scheme, category and assignee
 * settings go through an embedded ProjectOperationDelegate by way of @Delegate. This class adds
 * the project type and template keys, which it takes as strings and stores as enums. Null fields
 * are left out when the object is serialised with Jackson.
 */
package com.zaldaria.hapi.cloud.jira.projects.delegates

import com.atlassian.jira.rest.clientv2.model.CreateProjectDetails
import com.atlassian.jira.rest.clientv2.model.Project
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.elvera.scriptrunner.hapi.IProjectCreateDelegate

/**
 * A delegate class for encapsulating mappable project create properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class ProjectCreateDelegate implements IProjectCreateDelegate {

    /**
     * Jackson ignores this field, so the embedded delegate is never written out as its own nested
     * object.
     */
    @JsonIgnore
    @Delegate
    ProjectOperationDelegate delegate = new ProjectOperationDelegate()

    Project.ProjectTypeKeyEnum projectTypeKey

    CreateProjectDetails.ProjectTemplateKeyEnum projectTemplateKey

    /**
     * Callers pass the key as plain text, and the matching client enum constant is what gets
     * stored.
     */
    void setProjectTypeKey(String projectTypeKey) {
        this.projectTypeKey = Project.ProjectTypeKeyEnum.fromValue(projectTypeKey)
    }

    void setProjectTemplateKey(String projectTemplateKey) {
        this.projectTemplateKey = CreateProjectDetails.ProjectTemplateKeyEnum.fromValue(projectTemplateKey)
    }
}
