/*
 * Setters a component-update closure may call: name, description, and default assignee choice.
 */
package com.elvera.scriptrunner.hapi

interface ComponentUpdateApi {
    void setDefaultAssigneeToUnassigned()

    void setDefaultAssigneeToProjectLead()

    void setDescription(String description)

    void setName(String name)
}
