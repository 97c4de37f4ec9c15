/*
 * Defines an exception type whose only constructor hands a Jira REST ErrorCollection to
 * ExceptionWithErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.groups

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class GroupRetrievalException extends ExceptionWithErrorCollection {
    GroupRetrievalException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
