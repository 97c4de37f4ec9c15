/*
 * Collects a new component's settings for JSON, omitting null fields; the project key and lead are
 * held here, and name, description and assignee go through the forwarded delegate.
 */
package com.zaldaria.hapi.cloud.jira.components.delegates

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.elvera.scriptrunner.hapi.ComponentUpdateApi

@JsonInclude(JsonInclude.Include.NON_NULL)
class ComponentCreateDelegate implements ComponentUpdateApi {

    @JsonIgnore
    @Delegate
    ComponentOperationDelegate delegate = new ComponentOperationDelegate()

    String project

    /**
     * This own property takes precedence over the delegate's lead accessor.
     */
    String leadAccountId

    /**
     * @param projectKey key of the project the component is created in
     */
    void setProject(String projectKey) {
        project = projectKey
    }

    /**
     * Sets the own lead, which JSON reads, instead of the delegate's.
     */
    void setLeadAccountId(String leadAccountId) {
        this.leadAccountId = leadAccountId
    }
}
