package com.atlassian.adf.jackson1;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.parser.AdfParser;
import com.atlassian.adf.parser.JsonParser;
import com.atlassian.annotations.PublicApi;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * An implementation of {@link AdfParser} which uses Jackson 1.x.
 */
@PublicApi
public class AdfJackson1 implements AdfParser<String> {
    /**
     * The anonymous subclass keeps the generic type, so Jackson builds a Map<String, Object>
     * rather than a raw map. Both fromJson and the JsonNode unmarshall use it.
     */
    private static final TypeReference<Map<String, Object>> TYPE_REFERENCE = new TypeReference<Map<String, Object>>() {
    };

    private final ObjectMapper mapper;
    private final JsonParser jsonParser;
    private final boolean pretty;

    /**
     * Create an AdfJackson1 with a default ObjectMapper
     *
     * @see #AdfJackson1(ObjectMapper)
     */
    public AdfJackson1() {
        this(new ObjectMapper(), false);
    }

    /**
     * Create an AdfJackson1 with a custom configured ObjectMapper
     *
     * @param mapper the mapper
     * @throws NullPointerException if {@code mapper} is {@code null}
     */
    public AdfJackson1(final ObjectMapper mapper) {
        this(mapper, false);
    }

    /**
     * A null mapper throws NullPointerException. The pretty flag only affects string output from
     * marshall.
     */
    public AdfJackson1(final ObjectMapper mapper, final boolean pretty) {
        this.mapper = Objects.requireNonNull(mapper, "mapper");
        this.pretty = pretty;
        // The inner parser uses this instance's mapper, so a custom mapper configuration also
        // applies to string conversion.
        this.jsonParser = new Jackson1JsonParser(pretty);
    }

    /**
     * @return the mapper used by this parser
     */
    public ObjectMapper mapper() {
        return mapper;
    }

    public JsonParser jsonParser() {
        return jsonParser;
    }

    @Override
    public String marshall(Doc doc) {
        final Map<String, ?> map = doc.toMap();
        return jsonParser.toJson(map);
    }

    @Override
    public Doc unmarshall(String json) {
        final Map<String, ?> map = jsonParser.fromJson(json);
        return Doc.parse(map);
    }

    /**
     * Return an ADF parser which uses {@link JsonNode}s for unmarshalling and marshalling
     *
     * @return the JsonNode parser
     */
    public AdfParser<JsonNode> useJsonNode() {
        return new UseJsonNode();
    }

    /**
     * Return a modified version of this AdfJackson1 which produces pretty-printed JSON
     *
     * @return a modified version, or this object if we're already producing pretty JSON
     */
    public AdfJackson1 pretty() {
        // The copy shares the same mapper instance, so later mapper configuration changes affect
        // both parsers.
        return pretty ? this : new AdfJackson1(mapper, true);
    }

    /**
     * Shares the outer mapper and string parser. Marshalling to a tree never pretty-prints.
     */
    private class UseJsonNode implements AdfParser<JsonNode> {
        public JsonParser jsonParser() {
            return jsonParser;
        }

        @Override
        public JsonNode marshall(final Doc doc) {
            final Map<String, ?> map = doc.toMap();
            return mapper.valueToTree(map);
        }

        @Override
        public Doc unmarshall(final JsonNode json) {
            // Only a JSON object can become a Doc. Arrays and scalars are rejected with their
            // token type in the message.
            if (!json.isObject()) {
                throw new IllegalArgumentException("Invalid JSON input: " + json.asToken());
            }
            final Map<String, ?> map = mapper.convertValue(json, TYPE_REFERENCE);
            return Doc.parse(map);
        }
    }

    private class Jackson1JsonParser implements JsonParser {
        private final boolean pretty;

        Jackson1JsonParser(boolean pretty) {
            this.pretty = pretty;
        }

        @Override
        public String toJson(final Map<String, ?> map) {
            try {
                return pretty
                        ? mapper.writerWithDefaultPrettyPrinter().writeValueAsString(map)
                        : mapper.writeValueAsString(map);
            } catch (final IOException e) {
                // A write failure is reported as an unchecked state error, because the input map
                // was already built from a Doc.
                throw new IllegalStateException("Invalid JSON output", e);
            }
        }

        @Override
        public Map<String, ?> fromJson(final String json) {
            try {
                return mapper.readValue(json, TYPE_REFERENCE);
            } catch (final IOException e) {
                // Malformed or non-object JSON text is reported as a bad argument, with the
                // Jackson exception kept as the cause.
                throw new IllegalArgumentException( "Invalid JSON input", e);
            }
        }
    }
}
