/*
 * Signals a failed project retrieval; the sole constructor needs an ErrorCollection and hands it
 * to the parent.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.jira.exceptions.ExceptionWithErrorCollection
import com.atlassian.jira.rest.clientv2.model.ErrorCollection

class ProjectRetrievalException extends ExceptionWithErrorCollection {

    ProjectRetrievalException(ErrorCollection errorCollection) {
        super(errorCollection)
    }
}
