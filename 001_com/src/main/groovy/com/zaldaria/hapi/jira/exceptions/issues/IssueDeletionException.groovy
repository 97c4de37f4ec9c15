/*
 * Exception wrapping a Jira REST ErrorCollection, which the constructor passes straight to
 * ExceptionWithErrorCollection with nothing added.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueDeletionException extends ExceptionWithErrorCollection {
    IssueDeletionException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
