/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given, and declares the properties that 001_com's subclasses read through super; it reads its assignee type typed.
 */
package com.atlassian.jira.rest.clientv2.model;

import com.fasterxml.jackson.annotation.JsonValue;

public class ProjectComponent extends JsonBean {
    private Object id;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    private Object name;

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    private Object lead;

    public Object getLead() {
        return lead;
    }

    public void setLead(Object lead) {
        this.lead = lead;
    }

    private Object project;

    public Object getProject() {
        return project;
    }

    public void setProject(Object project) {
        this.project = project;
    }

    private Object projectId;

    public Object getProjectId() {
        return projectId;
    }

    public void setProjectId(Object projectId) {
        this.projectId = projectId;
    }

    private AssigneeTypeEnum assigneeType;

    public AssigneeTypeEnum getAssigneeType() {
        return assigneeType;
    }

    public void setAssigneeType(AssigneeTypeEnum assigneeType) {
        this.assigneeType = assigneeType;
    }

    /** Who gets the component's new issues. */
    public enum AssigneeTypeEnum {
        PROJECT_DEFAULT("PROJECT_DEFAULT"),
        COMPONENT_LEAD("COMPONENT_LEAD"),
        PROJECT_LEAD("PROJECT_LEAD"),
        UNASSIGNED("UNASSIGNED");

        private final String value;

        AssigneeTypeEnum(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
