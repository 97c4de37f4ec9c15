/*
 * Converts ADF documents to and from JSON through one Jackson 2 ObjectMapper. Marshalling writes
 * the map from Doc.toMap(); unmarshalling reads the JSON into a Map<String, Object> and passes it
 * to Doc.parse. useJsonNode returns a view that does the same with JsonNode trees and shares this
 * instance's mapper, so configuring mapper() affects both forms.
 */
package com.atlassian.adf.jackson2;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.parser.AdfParser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * An implementation of {@link AdfParser} which uses Jackson 2.x.
 */
public class AdfJackson2 implements AdfParser<String> {
    /**
     * The TypeReference keeps the generic type, so readValue and convertValue produce a
     * Map<String, Object> and not a raw map.
     */
    private static final TypeReference<Map<String, Object>> TYPE_REFERENCE = new TypeReference<>() {
    };

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * @return the mapper used by this parser
     */
    public ObjectMapper mapper() {
        return mapper;
    }

    @Override
    public String marshall(final Doc doc) {
        try {
            return mapper.writeValueAsString(doc.toMap());
        } catch (final JsonProcessingException e) {
            // A failure while writing is a fault of the output, not of the caller's input, hence
            // IllegalStateException.
            throw new IllegalStateException("Invalid JSON output", e);
        }
    }

    @Override
    public Doc unmarshall(final String json) {
        try {
            return Doc.parse(mapper.readValue(json, TYPE_REFERENCE));
        } catch (final JsonProcessingException e) {
            // Malformed JSON, or JSON that is not an object and so cannot be read as a map, ends
            // here as IllegalArgumentException.
            throw new IllegalArgumentException("Invalid JSON input", e);
        }
    }

    /**
     * Return an ADF parser which uses {@link JsonNode}s for unmarshalling and marshalling
     */
    public AdfParser<JsonNode> useJsonNode() {
        return new UseJsonNode();
    }

    /**
     * Non-static, so each view uses the mapper of the parser that created it.
     */
    private class UseJsonNode implements AdfParser<JsonNode> {
        @Override
        public JsonNode marshall(final Doc doc) {
            return mapper.valueToTree(doc.toMap());
        }

        @Override
        public Doc unmarshall(final JsonNode json) {
            // Only a JSON object can become a Doc.
            if (!json.isObject()) {
                // The message names the node type, for example ARRAY for a JSON array.
                throw new IllegalArgumentException("Invalid JSON input: " + json.getNodeType());
            }
            return Doc.parse(mapper.convertValue(json, TYPE_REFERENCE));
        }
    }
}
