/*
 * Signals a failed project category lookup; each constructor passes its arguments unchanged to
 * AbstractHapiException.
 */
package com.zaldaria.hapi.jira.exceptions.projects

import com.zaldaria.hapi.exception.AbstractHapiException

class ProjectCategoryRetrievalException extends AbstractHapiException {
    ProjectCategoryRetrievalException() {
        super()
    }

    ProjectCategoryRetrievalException(String message) {
        super(message)
    }

    ProjectCategoryRetrievalException(String message, Throwable cause) {
        super(message, cause)
    }

    ProjectCategoryRetrievalException(Throwable cause) {
        super(cause)
    }

    /**
     * Protected, so only subclasses and same-package code can choose the suppression and
     * writable-stack-trace flags.
     */
    protected ProjectCategoryRetrievalException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
