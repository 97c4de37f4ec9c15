/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given, and reads its id, key, self, fields, names, schema and transitions typed.
 */
package com.atlassian.jira.rest.clientv2.model;

import java.util.List;
import java.util.Map;

public class IssueBean extends JsonBean {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String self;

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    private Map<String, Object> fields;

    public Map<String, Object> getFields() {
        return fields;
    }

    public void setFields(Map<String, Object> fields) {
        this.fields = fields;
    }

    private Map<String, String> names;

    public Map<String, String> getNames() {
        return names;
    }

    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    private Map<String, JsonTypeBean> schema;

    public Map<String, JsonTypeBean> getSchema() {
        return schema;
    }

    public void setSchema(Map<String, JsonTypeBean> schema) {
        this.schema = schema;
    }

    private List<IssueTransition> transitions;

    public List<IssueTransition> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<IssueTransition> transitions) {
        this.transitions = transitions;
    }
}
