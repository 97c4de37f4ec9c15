/*
 * Defines a rule that checks the node held in a ValidationContext and throws on failure. It also
 * holds the parsing that turns a schema definition object into a list of rules, one per keyword,
 * in the object's field order.
 */
package com.atlassian.adf.schema;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.schema.validator.Keyword;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.util.ArrayList;
import java.util.List;

public interface Validator {

    /**
     * Accepts every node.
     */
    Validator NULL = ctx -> {
    };

    /**
     * If the JSON node in the context is not valid per this rule, throws an unchecked exception of
     * type {@link com.atlassian.adf.schema.ex.ValidationFailure}. Otherwise, does nothing.
     * @param ctx client context
     */
    void validate(ValidationContext ctx);

    /**
     * Does nothing unless a validator overrides it.
     */
    default void validateTypeOnly(ValidationContext ctx) {
        // NOOP
    }

    static List<Validator> parseValidators(JsonNode node) {
        SchemaValidator.assertJsonNodeType("validators", JsonNodeType.OBJECT, node);
        List<Validator> validators = new ArrayList<>(node.size());
        node.fields().forEachRemaining(entry ->
                addValidator(validators, entry.getKey(), entry.getValue(), node));
        return validators;
    }

    private static void addValidator(List<Validator> validators,
            String validatorName, JsonNode node, JsonNode parent) {
        // Each keyword must map to a factory; a keyword that Keyword.parse accepts but that has no
        // factory is reported as an unsupported validator.
        ValidatorFactory factory = Keyword.parse(validatorName)
                .validatorFactory()
                .orElse(null);
        if (factory == null) {
            throw new AdfException.UnsupportedEnumValue("validator", validatorName);
        }
        // The parent object is passed so that a factory can read sibling keywords.
        AdfException.frame("/" + validatorName, () -> validators.add(factory.createValidator(node, parent)));
    }

    @FunctionalInterface
    interface ValidatorFactory {
        Validator createValidator(JsonNode node, JsonNode parent);
    }
}
