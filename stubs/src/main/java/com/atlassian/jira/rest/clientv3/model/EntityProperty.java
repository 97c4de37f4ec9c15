/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given, and holds its value as the JSON text that was stored.
 */
package com.atlassian.jira.rest.clientv3.model;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.JsonNode;

public class EntityProperty extends com.atlassian.jira.rest.clientv2.model.JsonBean {
    private String value;

    @JsonRawValue
    public String getValue() {
        return value;
    }

    public void setValue(JsonNode value) {
        this.value = value == null ? null : value.toString();
    }
}
