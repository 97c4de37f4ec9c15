/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given, and declares the
 * properties that 001_com's subclass reads through super.
 */
package com.atlassian.jira.rest.clientv2.model;

public class Comment extends JsonBean {
    private Object id;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }
}
