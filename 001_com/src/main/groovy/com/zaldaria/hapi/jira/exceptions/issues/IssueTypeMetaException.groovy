/*
 * Exception carrying a Jira REST ErrorCollection, passed unchanged to ExceptionWithErrorCollection
 * through its single constructor, with no added fields.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class IssueTypeMetaException extends ExceptionWithErrorCollection {
    IssueTypeMetaException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
