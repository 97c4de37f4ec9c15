package com.atlassian.adf.schema;

import com.atlassian.adf.model.Schema;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.schema.ex.ValidationFailure;
import com.atlassian.adf.schema.validator.Keyword;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable, parsed form of an ADF JSON schema document. The definitions map is copied, and the
 * root definition is resolved while the schema is being parsed. A bad "$ref" therefore fails in
 * parse() with IllegalArgumentException, not on the first validate() call.
 */
public class AdfSchema {

    public static final String DEFINITIONS_PREFIX = "#/definitions/";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final String EXPECTED_DOLLAR_SCHEMA = "http://json-schema.org/draft-04/schema#";

    /**
     * ADF schema document definitions, keyed by name.
     */
    private final Map<String, Definition> definitions;
    private final Definition docDefinition;

    private AdfSchema(Map<String, Definition> definitions, String docRef) {
        this.definitions = Map.copyOf(definitions);
        this.docDefinition = ref(docRef);
    }

    /**
     * Validates an ADF document using its {@link AdfSchema}.
     * <p>
     * If the document doesn't conform to the schema, a {@link ValidationFailure} is thrown with
     * information about the first failing part of the schema.
     * @param adfNode the document to be validated (not {@code null}).
     */
    public void validate(JsonNode adfNode) {
        ValidationContext ctx = new ValidationContext(this, adfNode);
        try {
            docDefinition.validate(ctx);
        } catch (ValidationFailure e) {
            // path() returns a missing node rather than null. The type is null when "type" is
            // absent or is not text, and then "???" is used so the backtrace still gets a label.
            String type = adfNode.path("type").textValue();
            e.backtrace(type != null && !type.isEmpty() ? type : "???");
            throw e;
        }
    }

    /**
     * Resolves a JSON Pointer like "#/definitions/foo" to a {@link Definition}, or throws an
     * unchecked exception if the reference is not a URI fragment or does not exist.
     * @param ref the definition reference
     * @return the corresponding {@link Definition}
     * @throws IllegalArgumentException if the reference is not found
     */
    Definition ref(String ref) {
        // Only local refs under the definitions prefix are supported. For example,
        // "#/definitions/foo" looks up "foo".
        if (!ref.startsWith(DEFINITIONS_PREFIX)) {
            throw new IllegalArgumentException("ref='" + ref + "'");
        }
        String definitionName = ref.substring(DEFINITIONS_PREFIX.length());
        return definition(definitionName);
    }

    public Definition definition(String definitionName) {
        Definition definition = definitions.get(definitionName);
        if (definition == null) {
            throw new IllegalArgumentException("definitionName='" + definitionName + "'");
        }
        return definition;
    }

    public static AdfSchema parse(Schema schema) {
        return parse(schema.toString());
    }

    /**
     * Parses and constructs a new {@link AdfSchema} instance from the specified schema document.
     * <p>
     * The parameter should be something like {@link Schema#toString()}, where the {@code $ref}
     * references a definition that describes the document.
     * @param schema the schema document
     * @return a parsed {@link AdfSchema} object
     * @throws IllegalArgumentException if the specified schema document references a missing
     * definition
     */
    public static AdfSchema parse(String schema) {
        try {
            return parse(OBJECT_MAPPER.readTree(schema));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static AdfSchema parse(JsonNode schemaNode) {
        SchemaValidator.assertJsonNodeType("(schema)", JsonNodeType.OBJECT, schemaNode);

        requireDollarSchema(schemaNode);
        // Presence of "$ref" is checked before the definitions are parsed, so a schema without it
        // fails early. Its text is read only after the definitions exist.
        requireProperty(schemaNode, Keyword.DOLLAR_REF);

        JsonNode definitionsNode = requireProperty(schemaNode, Keyword.DEFINITIONS);
        SchemaValidator.assertJsonNodeType(Keyword.DEFINITIONS.schemaName(), JsonNodeType.OBJECT,
                definitionsNode);
        // Parsing runs inside a frame labelled with DEFINITIONS_PREFIX, so failures raised while
        // parsing a definition are reported under that location.
        Map<String, Definition> definitions = AdfException.frame(DEFINITIONS_PREFIX, () -> parseDefinitions(definitionsNode));

        String docRef = requireProperty(schemaNode, Keyword.DOLLAR_REF).textValue();
        return new AdfSchema(definitions, docRef);
    }

    private static Map<String, Definition> parseDefinitions(JsonNode node) {
        Map<String, Definition> definitions = new HashMap<>(node.size());
        node.fields().forEachRemaining(entry -> {
            String definitionName = entry.getKey();
            Definition definition = Definition.parse(definitionName, entry.getValue());
            // A name seen twice is rejected rather than letting the later definition replace the
            // earlier one.
            Definition existing = definitions.put(definitionName, definition);
            if (existing != null) {
                throw new AdfException.DuplicateProperty(definitionName);
            }
        });
        return definitions;
    }

    private static JsonNode requireProperty(JsonNode schemaNode, Keyword keyword) {
        String propertyName = keyword.schemaName();
        // get() returns null only when the key is absent. A property present as JSON null comes
        // back as a NullNode and passes this check.
        JsonNode node = schemaNode.get(propertyName);
        if (node == null) {
            throw new AdfException.MissingProperty(propertyName);
        }
        return node;
    }

    private static void requireDollarSchema(JsonNode schemaNode) {
        // Order matters: assert type, then value.
        JsonNode node = requireProperty(schemaNode, Keyword.DOLLAR_SCHEMA);
        String propertyName = Keyword.DOLLAR_SCHEMA.schemaName();
        SchemaValidator.assertJsonNodeType(propertyName, JsonNodeType.STRING, node);
        String value = node.textValue();
        // Only the exact draft-04 URI is accepted. Any other string, and a null value (which the
        // type check above already excludes), ends in UnsupportedEnumValue.
        if (!EXPECTED_DOLLAR_SCHEMA.equals(value)) {
            throw new AdfException.UnsupportedEnumValue(propertyName, value);
        }
    }
}
