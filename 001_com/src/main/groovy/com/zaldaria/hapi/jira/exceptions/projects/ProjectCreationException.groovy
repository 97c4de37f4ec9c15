/*
 * Signals a failed project creation; it can only be built from an ErrorCollection, which goes
 * unchanged to the parent.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ProjectCreationException extends ExceptionWithErrorCollection {

    ProjectCreationException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
