/*
 * Exception that carries a Jira REST ErrorCollection, forwarding it unchanged to
 * ExceptionWithErrorCollection without adding fields or behaviour.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueCreationException extends ExceptionWithErrorCollection {
    IssueCreationException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
