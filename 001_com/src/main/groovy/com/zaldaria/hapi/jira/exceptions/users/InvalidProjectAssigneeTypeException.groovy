/*
 * Raised when a project's default assignee names no known assignee type.
 */
package com.zaldaria.hapi.jira.exceptions.users

import com.zaldaria.hapi.exception.AbstractHapiException

class InvalidProjectAssigneeTypeException extends AbstractHapiException {
    InvalidProjectAssigneeTypeException(String message) {
        super(message)
    }
}
