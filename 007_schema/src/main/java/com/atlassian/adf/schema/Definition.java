/*
 * Holds one schema definition as a fixed array of validators built from the definition's JSON
 * object, and checks a node by running every validator in that order; the first one that throws
 * stops the rest.
 */
package com.atlassian.adf.schema;

import com.atlassian.adf.model.ex.AdfException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Objects;

/**
 * A pre-parsed schema definition.
 */
public class Definition implements Validator {

    private final Validator[] validators;

    private Definition(List<Validator> validators) {
        this.validators = validators.toArray(Validator[]::new);
    }

    public static Definition parse(String definitionName, JsonNode node) {
        Objects.requireNonNull(definitionName, "definitionName");
        // Parse errors are raised inside a frame labelled with the definition name.
        List<Validator> validators = AdfException.frame(definitionName, () -> Validator.parseValidators(node));
        return new Definition(validators);
    }

    @Override
    public void validate(ValidationContext ctx) {
        for (Validator validator : validators) {
            validator.validate(ctx);
        }
    }

    @Override
    public void validateTypeOnly(ValidationContext ctx) {
        for (Validator validator : validators) {
            validator.validateTypeOnly(ctx);
        }
    }
}
