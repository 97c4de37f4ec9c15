/*
 * Holds one changelog entry: its id and the list of items it changed.
 */
package com.zaldaria.hapi.cloud.jira.issues

/**
 * Represents the change log for an issue.
 */
class Changelog {
    Long id
    List<ChangelogItem> items
}
