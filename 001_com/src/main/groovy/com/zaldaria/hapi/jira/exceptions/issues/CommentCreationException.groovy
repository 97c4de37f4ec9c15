/*
 * Exception that carries a Jira REST ErrorCollection and passes it unchanged to
 * ExceptionWithErrorCollection, adding no state of its own.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class CommentCreationException extends ExceptionWithErrorCollection{
    CommentCreationException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
