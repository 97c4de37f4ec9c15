package com.zaldaria.hapi.cloud.jira.components

import com.zaldaria.hapi.cloud.jira.components.delegates.ComponentUpdateDelegate
import com.zaldaria.hapi.cloud.jira.users.User
import com.atlassian.jira.rest.clientv2.model.ProjectComponent

/**
 * Represents a project component object
 */
interface Component {

    /**
     * Get the ID of this component
     * @return component ID
     */
    String getId()

    /**
     * Get the name of this component
     * @return component name
     */
    String getName()

    /**
     * Get the lead of this component
     * @return user who is the component lead
     */
    User getLead()

    /**
     * The default assignee type of this component
     * @return assignee type enum
     */
    ProjectComponent.AssigneeTypeEnum getAssigneeType()

    /**
     * Short project key
     * @return project key
     */
    String getProjectKey()

    /**
     * Id of the project that this component resides in
     * @return project id
     */
    String getProjectId()

    /**
     * Delete this component
     */
    void delete()

    /**
     * Update the project components's information
     *
     * @param specification component specification, any properties not specified will remain the same
     *
     */
    Component update(@DelegatesTo(ComponentUpdateDelegate) Closure specification)
}
