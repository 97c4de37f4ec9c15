/*
 * Signals that a custom field, looked up by name or ID, is not associated with the current issue
 * context.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.exception.AbstractHapiException

class NoSuchCustomFieldInContextException extends AbstractHapiException {
    /**
     * The message points callers to setSkipScreenCheck when the field belongs to another issue
     * context.
     */
    NoSuchCustomFieldInContextException(String fieldName) {
        super("No custom field with the name '${fieldName}' is associated with this issue context, you can use setSkipScreenCheck if your custom field is associated to a different issue context")
    }

    NoSuchCustomFieldInContextException(Long customFieldId) {
        super("No custom field with the ID ${customFieldId} is associated with this issue context, you can use setSkipScreenCheck if your custom field is associated to a different issue context")
    }
}
