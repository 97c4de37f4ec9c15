package com.atlassian.adf.schema.ex;

import com.atlassian.adf.model.ex.AdfException;

/**
 * Thrown when a document does not fit the schema. The message names the first rule that failed,
 * and the path tells where in the document it failed.
 */
public class ValidationFailure extends AdfException {
    private static final long serialVersionUID = 1L;

    public ValidationFailure(final String message) {
        super(message);
    }
}
