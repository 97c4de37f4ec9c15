/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given, and declares the properties that 001_com's subclasses read through super; it reads its assignee type, project type, style and uuid typed.
 */
package com.atlassian.jira.rest.clientv2.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonValue;
import java.util.UUID;

/**
 * Holds a Jira project as bean properties on top of the JsonBean property map. In this stub, id,
 * key, name, description, lead, components and most other plain properties are typed Object, so
 * they accept and return whatever value a caller or Jackson supplies, with no conversion. The
 * library's model class declares concrete types for these properties instead.
 */
public class Project extends JsonBean {
    private Object id;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    private Object key;

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    private Object name;

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    private Object description;

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    private Object url;

    public Object getUrl() {
        return url;
    }

    public void setUrl(Object url) {
        this.url = url;
    }

    private Object email;

    public Object getEmail() {
        return email;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    private Object lead;

    public Object getLead() {
        return lead;
    }

    public void setLead(Object lead) {
        this.lead = lead;
    }

    private Object components;

    public Object getComponents() {
        return components;
    }

    public void setComponents(Object components) {
        this.components = components;
    }

    private List<IssueTypeDetails> issueTypes;

    public List<IssueTypeDetails> getIssueTypes() {
        return issueTypes;
    }

    public void setIssueTypes(List<IssueTypeDetails> issueTypes) {
        this.issueTypes = issueTypes;
    }

    private List<Version> versions;

    public List<Version> getVersions() {
        return versions;
    }

    public void setVersions(List<Version> versions) {
        this.versions = versions;
    }

    private ProjectCategory projectCategory;

    public ProjectCategory getProjectCategory() {
        return projectCategory;
    }

    public void setProjectCategory(ProjectCategory projectCategory) {
        this.projectCategory = projectCategory;
    }

    private ProjectPermissions permissions;

    public ProjectPermissions getPermissions() {
        return permissions;
    }

    public void setPermissions(ProjectPermissions permissions) {
        this.permissions = permissions;
    }

    private ProjectInsight insight;

    public ProjectInsight getInsight() {
        return insight;
    }

    public void setInsight(ProjectInsight insight) {
        this.insight = insight;
    }

    private Object simplified;

    public Object getSimplified() {
        return simplified;
    }

    public void setSimplified(Object simplified) {
        this.simplified = simplified;
    }

    private Object isPrivate;

    public Object getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Object isPrivate) {
        this.isPrivate = isPrivate;
    }

    private Object retentionTillDate;

    public Object getRetentionTillDate() {
        return retentionTillDate;
    }

    public void setRetentionTillDate(Object retentionTillDate) {
        this.retentionTillDate = retentionTillDate;
    }

    private Object archivedDate;

    public Object getArchivedDate() {
        return archivedDate;
    }

    public void setArchivedDate(Object archivedDate) {
        this.archivedDate = archivedDate;
    }

    private Object archivedBy;

    public Object getArchivedBy() {
        return archivedBy;
    }

    public void setArchivedBy(Object archivedBy) {
        this.archivedBy = archivedBy;
    }

    private AssigneeTypeEnum assigneeType;

    public AssigneeTypeEnum getAssigneeType() {
        return assigneeType;
    }

    public void setAssigneeType(AssigneeTypeEnum assigneeType) {
        this.assigneeType = assigneeType;
    }

    private ProjectTypeKeyEnum projectTypeKey;

    public ProjectTypeKeyEnum getProjectTypeKey() {
        return projectTypeKey;
    }

    public void setProjectTypeKey(ProjectTypeKeyEnum projectTypeKey) {
        this.projectTypeKey = projectTypeKey;
    }

    private StyleEnum style;

    public StyleEnum getStyle() {
        return style;
    }

    public void setStyle(StyleEnum style) {
        this.style = style;
    }

    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /** Who gets new issues by default. */
    public enum AssigneeTypeEnum {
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

    /** The kind of project. */
    public enum ProjectTypeKeyEnum {
        SOFTWARE("software"),
        SERVICE_DESK("service_desk"),
        BUSINESS("business");

        private final String value;

        ProjectTypeKeyEnum(String value) {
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

        public static ProjectTypeKeyEnum fromValue(String value) {
            return JsonBean.fromValue(ProjectTypeKeyEnum.class, value);
        }
    }

    /** Whether the project is company-managed (classic) or team-managed (next-gen). */
    public enum StyleEnum {
        CLASSIC("classic"),
        NEXT_GEN("next-gen");

        private final String value;

        StyleEnum(String value) {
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
