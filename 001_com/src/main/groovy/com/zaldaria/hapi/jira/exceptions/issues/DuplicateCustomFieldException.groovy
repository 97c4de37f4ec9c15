/*
 * Exception whose message names a custom field: for name Team it reads "There are multiple custom
 * fields with the name 'Team'…".
 */
package com.zaldaria.hapi.jira.exceptions.issues

import com.zaldaria.hapi.exception.AbstractHapiException

class DuplicateCustomFieldException extends AbstractHapiException {
    DuplicateCustomFieldException(String name) {
        super("There are multiple custom fields with the name '${name}'. Please remove the duplicates. or use the custom field ID.")
    }
}
