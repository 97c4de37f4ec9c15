/*
 * Holds the project fields set through the scripting interface when a Jira project is created or
 * updated. Most setters store their argument as given. The category and scheme setters that take a
 * name look up its numeric ID through RetrievalService as soon as they are called. The name and ID
 * variants write the same field, so whichever is called last sets the value. The assignee type can
 * be set by the two fixed methods or parsed from text.
 */
package com.zaldaria.hapi.cloud.jira.projects.delegates

import com.zaldaria.hapi.cloud.utils.services.RetrievalService
import com.zaldaria.hapi.jira.exceptions.users.InvalidProjectAssigneeTypeException
import com.atlassian.jira.rest.clientv2.model.Project
import com.elvera.scriptrunner.hapi.ProjectUpdateDelegate

/**
 * Project delegate
 */
class ProjectOperationDelegate implements ProjectUpdateDelegate {

    String key

    String name

    String description

    String leadAccountId

    String url

    Project.AssigneeTypeEnum assigneeType

    Long avatarId

    Long issueSecurityScheme

    Long permissionScheme

    Long notificationScheme

    Long categoryId

    @Override
    void setDescription(String description) {
        this.description = description
    }

    @Override
    void setUrl(String url) {
        this.url = url
    }

    @Override
    void setDefaultAssigneeToProjectLead() {
        assigneeType = Project.AssigneeTypeEnum.PROJECT_LEAD
    }

    @Override
    void setDefaultAssigneeToUnassigned() {
        assigneeType = Project.AssigneeTypeEnum.UNASSIGNED
    }

    @Override
    void setKey(String key) {
        this.key = key
    }

    @Override
    void setName(String name) {
        this.name = name
    }

    @Override
    void setProjectCategory(String projectCategoryName) {
        // The lookup runs at once, and its result replaces any value that setCategoryId stored
        // earlier.
        categoryId = RetrievalService.findProjectCategoryId(projectCategoryName)
    }

    void setCategoryId(Long categoryId) {
        this.categoryId = categoryId
    }

    void setAvatarId(Long avatarId) {
        this.avatarId = avatarId
    }

    /**
     * This shares its field with setIssueSecurityScheme(String), which stores an ID looked up by
     * name instead.
     */
    void setIssueSecuritySchemeId(Long issueSecuritySchemeId) {
        issueSecurityScheme = issueSecuritySchemeId
    }

    void setIssueSecurityScheme(String name) {
        issueSecurityScheme = RetrievalService.findIssueSecuritySchemeId(name)
    }

    void setLeadAccountId(String leadAccountId) {
        this.leadAccountId = leadAccountId
    }

    void setNotificationSchemeId(Long notificationSchemeId) {
        notificationScheme = notificationSchemeId
    }

    void setNotificationScheme(String name) {
        notificationScheme = RetrievalService.findNotificationSchemeId(name)
    }

    void setPermissionSchemeId(Long permissionSchemeId) {
        permissionScheme = permissionSchemeId
    }

    void setPermissionScheme(String name) {
        permissionScheme = RetrievalService.findPermissionSchemeId(name)
    }

    void setDefaultAssignee(String assigneeType) {
        try {
            // The text is upper-cased before matching, so "unassigned" resolves to UNASSIGNED.
            this.assigneeType = Project.AssigneeTypeEnum.valueOf(assigneeType.toUpperCase())
        } catch (IllegalArgumentException ignored) {
            throw new InvalidProjectAssigneeTypeException(
                    "Invalid project assignee type '${assigneeType}', valid options are \"PROJECT_LEAD\" for project lead or \"UNASSIGNED\" for unassigned.")
        }
    }
}
