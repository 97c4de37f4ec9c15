/*
 * Defines an exception type whose single constructor forwards a Jira REST ErrorCollection
 * unchanged to ExceptionWithErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.entityproperties

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class SetEntityPropertiesException extends ExceptionWithErrorCollection {

    SetEntityPropertiesException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
