/*
 * Signals a failed project deletion; it can only be built from an ErrorCollection, which goes
 * unchanged to the parent.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ProjectDeletionException extends ExceptionWithErrorCollection {

    ProjectDeletionException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
