/*
 * Jackson target for an issue webhook payload. The snake_case event keys are mapped through
 * @JsonProperty, and unknown keys are ignored.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.users.User
import com.zaldaria.hapi.cloud.jira.users.UserImpl
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import java.sql.Timestamp

@JsonIgnoreProperties(ignoreUnknown = true)
class IssueEvent {
    /**
     * Jackson cannot instantiate an interface, so these annotations bind Issue as IssueImpl and
     * User as UserImpl.
     */
    @JsonDeserialize(as = IssueImpl)
    Issue issue
    Timestamp timestamp
    String webhookEvent
    @JsonProperty('issue_event_type_name')
    String issueEventTypeName
    @JsonDeserialize(as = UserImpl)
    User user
    @JsonProperty('issue_event_type_id')
    String issueEventTypeId
    Changelog changelog
}
