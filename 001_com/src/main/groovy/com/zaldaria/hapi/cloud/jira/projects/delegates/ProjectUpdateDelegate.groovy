/*
 * Supplies Jira Cloud project update operations by forwarding method calls to an embedded
 * ProjectOperationDelegate; null fields are left out of JSON output.
 */
package com.zaldaria.hapi.cloud.jira.projects.delegates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * A Project Update Delegate for Jira Cloud
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class ProjectUpdateDelegate implements com.elvera.scriptrunner.hapi.ProjectUpdateDelegate {

    @JsonIgnore
    @Delegate
    ProjectOperationDelegate delegate = new ProjectOperationDelegate()

}
