/*
 * Exception that either builds a message naming an action and the listed alternatives, or takes a
 * given message.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.exception.AbstractHapiException

class IssueTransitionValidationException extends AbstractHapiException {
    IssueTransitionValidationException(List<String> availableActions, String actionName) {
        // Each action is quoted and comma-joined, so ["Start","Done"] with "Close" gives "No such
        // action: 'Close' available. Available actions are 'Start', 'Done'".
        super("No such action: '${ actionName }' available. Available actions are ${availableActions.collect { "'$it'" }.join(", ")}")
    }

    IssueTransitionValidationException(String message) {
        super(message)
    }
}
