/*
 * Defines an exception type on top of AbstractHapiException whose constructors each forward their
 * arguments unchanged to the matching parent constructor.
 */
package com.zaldaria.hapi.jira.exceptions.entityproperties

import com.zaldaria.hapi.exception.AbstractHapiException

class EntityPropertyDeserializationException extends AbstractHapiException {

    EntityPropertyDeserializationException() {
        super()
    }

    EntityPropertyDeserializationException(String message) {
        super(message)
    }

    EntityPropertyDeserializationException(String message, Throwable cause) {
        super(message, cause)
    }

    EntityPropertyDeserializationException(Throwable cause) {
        super(cause)
    }

    /**
     * Protected, so only subclasses or code in this package can set the suppression and writable
     * stack trace flags directly.
     */
    protected EntityPropertyDeserializationException(String message, Throwable cause,
                                                     boolean enableSuppression,
                                                     boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
