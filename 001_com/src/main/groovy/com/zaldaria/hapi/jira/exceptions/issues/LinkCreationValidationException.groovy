/*
 * Exception for a failed link-creation validation, carrying its errors as an ErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import groovy.transform.InheritConstructors

@InheritConstructors
class LinkCreationValidationException extends ExceptionWithErrorCollection {
    /**
     * Wraps a single message as the collection's only error message.
     */
    LinkCreationValidationException(String message) {
        super(new ErrorCollection(errorMessages:[message]))
    }
}
