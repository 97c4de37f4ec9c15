/*
 * Signals a custom field lookup, by name or ID, that found nothing.
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.exception.AbstractHapiException

class NoSuchCustomFieldException extends AbstractHapiException {
    NoSuchCustomFieldException(String fieldName) {
        super("No custom field with the name '${fieldName}' exists")
    }

    /**
     * The Long overload reports the ID unquoted, unlike the name form.
     */
    NoSuchCustomFieldException(Long customFieldId) {
        super("No custom field with the ID ${customFieldId} exists")
    }
}
