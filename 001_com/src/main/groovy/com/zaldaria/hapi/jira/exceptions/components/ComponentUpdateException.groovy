/*
 * Signals a failed component update, keeping the given error collection and listing its errors in
 * the message through the parent class.
 */
package com.zaldaria.hapi.jira.exceptions.components

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ComponentUpdateException extends ExceptionWithErrorCollection {
    ComponentUpdateException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
