/*
 * Exception for a failed link-deletion validation, carrying its errors as an ErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import groovy.transform.InheritConstructors

@InheritConstructors
class LinkDeletionValidationException extends ExceptionWithErrorCollection {
    /**
     * Wraps the lone message in a one-element errorMessages list.
     */
    LinkDeletionValidationException(String message) {
        super(new ErrorCollection(errorMessages:[message]))
    }
}
