/*
 * Unchecked base type for the library's exceptions; each constructor hands its arguments unchanged
 * to the matching RuntimeException constructor.
 */
package com.zaldaria.hapi.exception

abstract class AbstractHapiException extends RuntimeException {
    AbstractHapiException() {
        super()
    }

    AbstractHapiException(String message) {
        super(message)
    }

    AbstractHapiException(Throwable cause) {
        super(cause)
    }

    AbstractHapiException(String message, Throwable cause) {
        super(message, cause)
    }

    /**
     * Protected, so only subclasses can turn off suppression or stack trace capture.
     */
    protected AbstractHapiException(
            String message,
            Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace)
    }
}
