package com.atlassian.adf.schema;

import com.atlassian.annotations.Internal;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

/**
 * Context passed to {@link Validator} instances keeping track of the state during validation.
 */
@Internal
public class ValidationContext {

    private final AdfSchema schema;
    private JsonNode node;

    public ValidationContext(AdfSchema schema, JsonNode node) {
        this.schema = Objects.requireNonNull(schema, "schema");
        this.node = Objects.requireNonNull(node, "node");
    }

    public AdfSchema schema() {
        return schema;
    }

    public JsonNode node() {
        return node;
    }

    /**
     * Repoints the {@link #node()} that is being validated.
     * @param node new node pointer (not {@code null})
     */
    public void node(JsonNode node) {
        // Null is rejected. An absent child must be passed as a node, such as the missing node
        // from JsonNode.path().
        this.node = Objects.requireNonNull(node, "node");
    }
}
