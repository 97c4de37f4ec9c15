/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given, and declares the
 * properties that 001_com's subclass reads through super.
 */
package com.atlassian.jira.rest.clientv2.model;

public class Group extends JsonBean {
    private Object name;

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    private Object groupId;

    public Object getGroupId() {
        return groupId;
    }

    public void setGroupId(Object groupId) {
        this.groupId = groupId;
    }

    private Object self;

    public Object getSelf() {
        return self;
    }

    public void setSelf(Object self) {
        this.self = self;
    }
}
