/*
 * Maps each draft-04 keyword of an ADF schema to a factory that turns the keyword's value into a
 * Validator. The factory also receives the schema object that holds the keyword. Each validator
 * reads the JSON node under check from the ValidationContext. Keywords that descend into children
 * (properties, additionalProperties, items) point the context at the child through validateChild
 * and put the old node back afterwards. "$ref" looks its definition up in the context's schema at
 * validation time. anyOf uses the lighter validateTypeOnly pass to choose which alternative's
 * failure to report.
 */
package com.atlassian.adf.schema.validator;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.schema.AdfSchema;
import com.atlassian.adf.schema.Definition;
import com.atlassian.adf.schema.SchemaValidator;
import com.atlassian.adf.schema.ValidationContext;
import com.atlassian.adf.schema.Validator;
import com.atlassian.adf.schema.ex.ValidationFailure;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * The JSON schema (draft-04) keywords that ADF schemas use. Keywords that only structure the
 * schema document, such as "definitions", have no validator factory and are refused inside a
 * definition.
 */
public enum Keyword {
    DOLLAR_SCHEMA("$schema", null),
    DOLLAR_REF("$ref", Keyword::ref),
    DEFINITIONS("definitions", null),
    /**
     * "description" adds no check: its factory ignores the value and returns Validator.NULL.
     */
    DESCRIPTION("description", (node, parent) -> Validator.NULL),
    TYPE("type", Keyword::type),
    ENUM("enum", Keyword::enumeration),
    PROPERTIES("properties", Keyword::properties),
    REQUIRED("required", Keyword::required),
    ADDITIONAL_PROPERTIES("additionalProperties", Keyword::additionalProperties),
    ITEMS("items", Keyword::items),
    /**
     * minItems and maxItems share one factory, and so do minimum and maximum; the boolean picks
     * the lower or the upper limit.
     */
    MIN_ITEMS("minItems", (node, parent) -> count(node, true)),
    MAX_ITEMS("maxItems", (node, parent) -> count(node, false)),
    MINIMUM("minimum", (node, parent) -> bound(node, true)),
    MAXIMUM("maximum", (node, parent) -> bound(node, false)),
    ANY_OF("anyOf", Keyword::anyOf);

    private final String schemaName;
    @Nullable private final Validator.ValidatorFactory validatorFactory;

    Keyword(final String schemaName, @Nullable final Validator.ValidatorFactory validatorFactory) {
        this.schemaName = schemaName;
        this.validatorFactory = validatorFactory;
    }

    /**
     * The name of the keyword in a schema document, such as "$ref".
     */
    public String schemaName() {
        return schemaName;
    }

    /**
     * Empty for the keywords built with a null factory, "$schema" and "definitions".
     */
    public Optional<Validator.ValidatorFactory> validatorFactory() {
        return Optional.ofNullable(validatorFactory);
    }

    /**
     * An unknown keyword throws UnsupportedEnumValue.
     */
    public static Keyword parse(final String schemaName) {
        // A linear, case-sensitive scan, so "minItems" is found but "minitems" throws.
        for (Keyword keyword : values()) {
            if (keyword.schemaName.equals(schemaName)) {
                return keyword;
            }
        }
        throw new AdfException.UnsupportedEnumValue("keyword", schemaName);
    }

    /**
     * Runs the validator on a child of the current node and restores the current node afterwards.
     * A failure gets the child's name in its path.
     */
    private static void validateChild(final ValidationContext ctx, final String frame, final JsonNode child,
            final Validator validator, final boolean typeOnly) {
        // Saved so that the finally block can restore it even when the validator throws; otherwise
        // the caller's later checks would run against the child.
        final JsonNode node = ctx.node();
        ctx.node(child);
        try {
            if (typeOnly) {
                validator.validateTypeOnly(ctx);
            } else {
                validator.validate(ctx);
            }
        } catch (ValidationFailure e) {
            // The frame is added as the failure passes up, so each enclosing validateChild puts
            // its own step on the path, such as "/content" and then "[1]".
            e.backtrace(frame);
            throw e;
        } finally {
            ctx.node(node);
        }
    }

    private static Validator ref(final JsonNode node, final JsonNode parent) {
        SchemaValidator.assertJsonNodeType("$ref", JsonNodeType.STRING, node);
        if (!node.textValue().startsWith(AdfSchema.DEFINITIONS_PREFIX)) {
            throw new IllegalArgumentException("ref='" + node.textValue() + "'");
        }
        // Keeps only the definition name that follows the prefix.
        final String ref = node.textValue().substring(AdfSchema.DEFINITIONS_PREFIX.length());
        // Resolved when validating, because the definition may not be parsed yet.
        return new Validator() {
            @Override
            public void validate(final ValidationContext ctx) {
                // The lookup repeats on each call; the only captured state is the name.
                ctx.schema().definition(ref).validate(ctx);
            }

            @Override
            public void validateTypeOnly(final ValidationContext ctx) {
                ctx.schema().definition(ref).validateTypeOnly(ctx);
            }
        };
    }

    private static Validator type(final JsonNode node, final JsonNode parent) {
        final List<String> types = new ArrayList<>();
        if (node.isArray()) {
            // The array form accepts any listed type, e.g. ["string","null"]; elements are read
            // with asText and are not type-checked.
            node.forEach(type -> types.add(type.asText()));
        } else {
            SchemaValidator.assertJsonNodeType("type", JsonNodeType.STRING, node);
            types.add(node.textValue());
        }
        // Types are tried in order and the first match returns; e.g. a number against
        // ["string","null"] fails with "Expected string or null but found number".
        return ctx -> {
            final JsonNode value = ctx.node();
            for (String type : types) {
                if (hasType(value, type)) {
                    return;
                }
            }
            throw new ValidationFailure("Expected " + String.join(" or ", types) + " but found "
                    + value.getNodeType().name().toLowerCase(Locale.ROOT));
        };
    }

    /**
     * An unknown type name fails only when it is reached during validation, not at parse time, so
     * it goes unnoticed while an earlier type keeps matching.
     */
    private static boolean hasType(final JsonNode value, final String type) {
        return switch (type) {
            case "object" -> value.isObject();
            case "array" -> value.isArray();
            case "string" -> value.isTextual();
            case "number" -> value.isNumber();
            // Uses Jackson's integral check, so a value parsed as 1.0 (a double node) is not an
            // integer.
            case "integer" -> value.isIntegralNumber();
            case "boolean" -> value.isBoolean();
            case "null" -> value.isNull();
            default -> throw new AdfException.UnsupportedEnumValue("type", type);
        };
    }

    private static Validator enumeration(final JsonNode node, final JsonNode parent) {
        SchemaValidator.assertJsonNodeType("enum", JsonNodeType.ARRAY, node);
        return ctx -> {
            for (JsonNode allowed : node) {
                if (sameValue(allowed, ctx.node())) {
                    return;
                }
            }
            throw new ValidationFailure("Value " + ctx.node() + " is not one of " + node);
        };
    }

    /**
     * Numbers are equal by value, so 1 and 1.0 match.
     */
    private static boolean sameValue(final JsonNode a, final JsonNode b) {
        if (a.isNumber() && b.isNumber()) {
            // compareTo rather than equals, because BigDecimal.equals also compares scale and
            // would treat 1 and 1.0 as different.
            return a.decimalValue().compareTo(b.decimalValue()) == 0;
        }
        // Any other pair uses JsonNode equality, so the string "1" does not match the number 1.
        return a.equals(b);
    }

    private static Map<String, Definition> parseSchemas(final JsonNode node) {
        SchemaValidator.assertJsonNodeType("properties", JsonNodeType.OBJECT, node);
        // Insertion order is kept, so properties are checked, and the first failure is reported,
        // in the schema's order.
        final Map<String, Definition> schemas = new LinkedHashMap<>();
        node.fields().forEachRemaining(entry ->
                schemas.put(entry.getKey(), Definition.parse("/" + entry.getKey(), entry.getValue())));
        return schemas;
    }

    /**
     * Checks the properties that are present. In a type-only check, only the "type" property
     * counts.
     */
    private static Validator properties(final JsonNode node, final JsonNode parent) {
        final Map<String, Definition> schemas = parseSchemas(node);
        return new Validator() {
            @Override
            public void validate(final ValidationContext ctx) {
                schemas.forEach((name, schema) -> {
                    // get yields null for an absent property or a non-object node; such properties
                    // are skipped, and "required" reports the missing ones.
                    final JsonNode child = ctx.node().get(name);
                    if (child != null) {
                        validateChild(ctx, "/" + name, child, schema, false);
                    }
                });
            }

            @Override
            public void validateTypeOnly(final ValidationContext ctx) {
                final Definition schema = schemas.get("type");
                final JsonNode child = ctx.node().get("type");
                if (schema != null && child != null) {
                    // The "type" child gets a full check, so an enum on it decides the match, e.g.
                    // enum ["paragraph"] matches only paragraph nodes.
                    validateChild(ctx, "/type", child, schema, false);
                }
            }
        };
    }

    private static Validator required(final JsonNode node, final JsonNode parent) {
        SchemaValidator.assertJsonNodeType("required", JsonNodeType.ARRAY, node);
        return ctx -> {
            for (JsonNode name : node) {
                // Non-object nodes skip this check; the "type" keyword is what refuses them.
                if (ctx.node().isObject() && !ctx.node().has(name.asText())) {
                    throw new ValidationFailure("Missing required property: " + name.asText());
                }
            }
        };
    }

    /**
     * false refuses every property that "properties" beside it does not name; a schema checks
     * each such property.
     */
    private static Validator additionalProperties(final JsonNode node, final JsonNode parent) {
        // path gives a missing node when the schema has no "properties"; has() is then false, so
        // every field counts as additional.
        final JsonNode named = parent.path("properties");
        // The object form becomes a sub-definition. The boolean form stays in node. Any other form
        // reaches the assertion below, which reports the wrong JSON type.
        final Definition schema = node.isObject() ? Definition.parse("", node) : null;
        if (schema == null && !node.isBoolean()) {
            SchemaValidator.assertJsonNodeType("additionalProperties", JsonNodeType.BOOLEAN, node);
        }
        // A non-object node has no fields, so it passes.
        return ctx -> ctx.node().fields().forEachRemaining(entry -> {
            if (named.has(entry.getKey())) {
                return;
            }
            if (schema != null) {
                validateChild(ctx, "/" + entry.getKey(), entry.getValue(), schema, false);
            } else if (!node.booleanValue()) {
                throw new ValidationFailure("Unexpected property: " + entry.getKey());
            }
        });
    }

    private static Validator items(final JsonNode node, final JsonNode parent) {
        // Only the single-schema form of items is parsed, and that one schema applies to each
        // element.
        final Definition schema = Definition.parse("", node);
        return ctx -> {
            final JsonNode array = ctx.node();
            for (int i = 0; i < array.size(); i++) {
                validateChild(ctx, "[" + i + "]", array.get(i), schema, false);
            }
        };
    }

    private static Validator count(final JsonNode node, final boolean min) {
        SchemaValidator.assertJsonNodeType(min ? "minItems" : "maxItems", JsonNodeType.NUMBER, node);
        // Limits are inclusive: minItems 1 fails an empty array, and maxItems 2 fails three items
        // but passes two.
        final int limit = node.intValue();
        return ctx -> {
            final int size = ctx.node().size();
            // Non-array nodes pass; their size is read but ignored.
            if (ctx.node().isArray() && (min ? size < limit : size > limit)) {
                throw new ValidationFailure((min ? "Fewer than " : "More than ") + limit + " items: " + size);
            }
        };
    }

    private static Validator bound(final JsonNode node, final boolean min) {
        SchemaValidator.assertJsonNodeType(min ? "minimum" : "maximum", JsonNodeType.NUMBER, node);
        return ctx -> {
            final JsonNode value = ctx.node();
            if (value.isNumber()) {
                // Both sides are compared as BigDecimal, so integers and decimals compare by
                // value; bounds are inclusive, e.g. minimum 1 passes 1 and fails 0.5.
                final int cmp = value.decimalValue().compareTo(node.decimalValue());
                if (min ? cmp < 0 : cmp > 0) {
                    throw new ValidationFailure("Value " + value + (min ? " is below " : " is above ") + node);
                }
            }
        };
    }

    /**
     * Passes when one alternative passes. Otherwise the failure reported is that of the first
     * alternative whose "type" matches, so a bad node is explained by its own rules.
     */
    private static Validator anyOf(final JsonNode node, final JsonNode parent) {
        SchemaValidator.assertJsonNodeType("anyOf", JsonNodeType.ARRAY, node);
        final List<Definition> alternatives = new ArrayList<>();
        // Frames "[0]", "[1]" and so on locate schema errors inside the anyOf list.
        for (int i = 0; i < node.size(); i++) {
            alternatives.add(Definition.parse("[" + i + "]", node.get(i)));
        }
        return new Validator() {
            @Override
            public void validate(final ValidationContext ctx) {
                // Keeps the failure of the first alternative whose type-only check passes; later
                // matching failures are dropped.
                ValidationFailure typeMatched = null;
                for (Definition alternative : alternatives) {
                    try {
                        alternative.validate(ctx);
                        return;
                    } catch (ValidationFailure e) {
                        // The type-only check runs only after a full failure, and only until a
                        // match is found.
                        if (typeMatched == null && passesTypeOnly(alternative, ctx)) {
                            typeMatched = e;
                        }
                    }
                }
                if (typeMatched != null) {
                    throw typeMatched;
                }
                // Reached when no alternative's type fits; the message shows the node's "type"
                // value, such as "hologram".
                throw new ValidationFailure("No alternative matches type " + ctx.node().path("type"));
            }

            @Override
            public void validateTypeOnly(final ValidationContext ctx) {
                // Passes on the first alternative whose type-only check passes, without any full
                // validation.
                for (Definition alternative : alternatives) {
                    if (passesTypeOnly(alternative, ctx)) {
                        return;
                    }
                }
                throw new ValidationFailure("No alternative matches type " + ctx.node().path("type"));
            }
        };
    }

    private static boolean passesTypeOnly(final Definition alternative, final ValidationContext ctx) {
        try {
            // Only ValidationFailure becomes false; any other exception propagates.
            alternative.validateTypeOnly(ctx);
            return true;
        } catch (ValidationFailure e) {
            return false;
        }
    }
}
