/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given.
 */
package com.atlassian.jira.rest.clientv3.model;

public class CreatedIssue extends com.atlassian.jira.rest.clientv2.model.JsonBean {}
