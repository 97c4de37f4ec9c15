/*
 * Exception that wraps a Jira REST ErrorCollection, handing it straight to
 * ExceptionWithErrorCollection with no extra fields or logic.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class CommentRetrievalException extends ExceptionWithErrorCollection{
    CommentRetrievalException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
