/*
 * Exception holding a Jira REST ErrorCollection, which its only constructor forwards unchanged to
 * the ExceptionWithErrorCollection superclass.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class CreateMetaException extends ExceptionWithErrorCollection {
    CreateMetaException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
