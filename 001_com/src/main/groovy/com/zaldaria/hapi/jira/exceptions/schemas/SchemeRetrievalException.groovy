/*
 * Signals a failed scheme lookup, offering the usual message-and-cause constructor forms, each
 * forwarding its arguments unchanged to AbstractHapiException.
 */
package com.zaldaria.hapi.jira.exceptions.schemas

import com.zaldaria.hapi.exception.AbstractHapiException

class SchemeRetrievalException extends AbstractHapiException {
    SchemeRetrievalException() {
        super()
    }

    SchemeRetrievalException(String message) {
        super(message)
    }

    SchemeRetrievalException(String message, Throwable cause) {
        super(message, cause)
    }

    SchemeRetrievalException(Throwable cause) {
        super(cause)
    }

    /**
     * Protected, so only subclasses and same-package code can pick the suppression and
     * writable-stack-trace flags, passed to the parent as given.
     */
    protected SchemeRetrievalException(String message,
                                       Throwable cause,
                                       boolean enableSuppression,
                                       boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
