/*
 * Exception holding a Jira REST ErrorCollection, which the constructor forwards unchanged to
 * ExceptionWithErrorCollection without adding any state.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class JqlParseException extends ExceptionWithErrorCollection {
    JqlParseException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
