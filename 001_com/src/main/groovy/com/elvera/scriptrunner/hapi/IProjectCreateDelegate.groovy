/*
 * Setters available inside the closure that ProjectsApi.create and
 * ProjectsImplementationApi.create take when creating a project.
 */
package com.elvera.scriptrunner.hapi

interface IProjectCreateDelegate {

    void setDescription(String description)
    void setDefaultAssigneeToProjectLead()
    void setDefaultAssigneeToUnassigned()
    void setAvatarId(Long avatarId)
    void setUrl(String url)
}
