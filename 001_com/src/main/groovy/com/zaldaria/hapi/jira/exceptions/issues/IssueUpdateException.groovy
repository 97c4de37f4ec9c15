/*
 * Exception that wraps a Jira REST ErrorCollection, handing it unchanged to
 * ExceptionWithErrorCollection and adding no behaviour of its own.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueUpdateException extends ExceptionWithErrorCollection {
    IssueUpdateException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
