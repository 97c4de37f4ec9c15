/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given, and reads its project template typed.
 */
package com.atlassian.jira.rest.clientv2.model;

import com.fasterxml.jackson.annotation.JsonValue;

public class CreateProjectDetails extends JsonBean {
    private ProjectTemplateKeyEnum projectTemplateKey;

    public ProjectTemplateKeyEnum getProjectTemplateKey() {
        return projectTemplateKey;
    }

    public void setProjectTemplateKey(ProjectTemplateKeyEnum projectTemplateKey) {
        this.projectTemplateKey = projectTemplateKey;
    }

    /** The template a new project starts from. */
    public enum ProjectTemplateKeyEnum {
        SCRUM("com.pyxis.greenhopper.jira:gh-simplified-scrum-classic"),
        KANBAN("com.pyxis.greenhopper.jira:gh-simplified-kanban-classic"),
        BASIC("com.pyxis.greenhopper.jira:gh-simplified-basic"),
        PROJECT_MANAGEMENT("com.atlassian.jira-core-project-templates:jira-core-simplified-project-management"),
        TASK_TRACKING("com.atlassian.jira-core-project-templates:jira-core-simplified-task-tracking");

        private final String value;

        ProjectTemplateKeyEnum(String value) {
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

        public static ProjectTemplateKeyEnum fromValue(String value) {
            return JsonBean.fromValue(ProjectTemplateKeyEnum.class, value);
        }
    }
}
