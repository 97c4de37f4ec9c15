/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given, and reads its id typed.
 */
package com.atlassian.jira.rest.clientv2.model;

public class ProjectIdentifiers extends JsonBean {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
