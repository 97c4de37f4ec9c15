/*
 * Defines an exception type whose only constructor hands a Jira REST ErrorCollection unchanged to
 * ExceptionWithErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.entityproperties

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class DeleteEntityPropertiesException extends ExceptionWithErrorCollection {
    DeleteEntityPropertiesException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
