/*
 * Stand-in for the Jira REST model class of the same name, written from the library's callers: it
 * keeps every JSON property it is given.
 */
package com.atlassian.jira.rest.clientv2.model;

public class PageOfComments extends JsonBean {}
