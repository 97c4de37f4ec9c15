/*
 * Holds the component settings shared by create and update. Each setter stores its argument in a
 * plain field. The two default-assignee methods instead choose a fixed assignee type.
 */
package com.zaldaria.hapi.cloud.jira.components.delegates

import com.atlassian.jira.rest.clientv2.model.ProjectComponent
import com.elvera.scriptrunner.hapi.ComponentUpdateApi

class ComponentOperationDelegate implements ComponentUpdateApi {

    String name
    String description
    /**
     * Stays null until a default-assignee method runs. If both run, the later call decides the
     * value.
     */
    ProjectComponent.AssigneeTypeEnum assigneeType
    String leadAccountId

    @Override
    void setDefaultAssigneeToUnassigned() {
        assigneeType = ProjectComponent.AssigneeTypeEnum.UNASSIGNED
    }

    @Override
    void setDefaultAssigneeToProjectLead() {
        assigneeType = ProjectComponent.AssigneeTypeEnum.PROJECT_LEAD
    }

    @Override
    void setDescription(String description) {
        this.description = description
    }

    @Override
    void setName(String name) {
        this.name = name
    }

    void setLeadAccountId(String leadAccountId) {
        this.leadAccountId = leadAccountId
    }
}
