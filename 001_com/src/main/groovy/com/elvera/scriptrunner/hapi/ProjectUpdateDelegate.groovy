/*
 * Setters for updating an existing project; unlike IProjectCreateDelegate it can also change key,
 * name and category, but not avatar.
 */
package com.elvera.scriptrunner.hapi

interface ProjectUpdateDelegate {
    public void setDescription(String description)
    public void setUrl(String url)
    public void setDefaultAssigneeToProjectLead()
    public void setDefaultAssigneeToUnassigned()
    public void setKey(String key)
    public void setName(String name)
    public void setProjectCategory(String projectCategory)
}
