/*
 * Exception that holds a Jira REST ErrorCollection and forwards it unchanged to
 * ExceptionWithErrorCollection, adding no state.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueRetrievalException extends ExceptionWithErrorCollection {
    IssueRetrievalException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
