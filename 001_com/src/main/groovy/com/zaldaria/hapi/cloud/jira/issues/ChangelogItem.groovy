/*
 * Jackson binds one changelog entry into these string properties, skipping any JSON keys not
 * declared here.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ChangelogItem {
    String field
    String fieldtype
    String fieldId
    String from
    String fromString
    String to
    String toString
}
