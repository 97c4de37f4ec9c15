/*
 * Exception that keeps a Jira REST error collection and spells out its contents in the message.
 */
package com.zaldaria.hapi.jira.exceptions

import com.zaldaria.hapi.exception.AbstractHapiException
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ExceptionWithErrorCollection extends AbstractHapiException {
    final ErrorCollection errorCollection

    ExceptionWithErrorCollection(ErrorCollection errorCollection) {
        // Field errors come first, then general error messages, comma-joined, giving e.g. "The
        // following errors occurred: (e1, m1)".
        super("The following errors occurred: (" + "${(errorCollection.errors.collect { it.toString() } + errorCollection.errorMessages)*.toString().join(', ')}" + ")")
        this.errorCollection = errorCollection
    }
}
