/*
 * Defines an exception type that wraps a Jira REST ErrorCollection by handing it to
 * ExceptionWithErrorCollection.
 */
package com.zaldaria.hapi.jira.exceptions.groups

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class GroupCreationException extends ExceptionWithErrorCollection {

    GroupCreationException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
