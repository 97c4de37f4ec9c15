/*
 * Signals a failed project update; it can only be built from an ErrorCollection, which goes
 * unchanged to the parent.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ProjectUpdateException extends ExceptionWithErrorCollection {

    ProjectUpdateException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
