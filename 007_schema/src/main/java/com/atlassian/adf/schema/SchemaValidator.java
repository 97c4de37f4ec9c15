package com.atlassian.adf.schema;

import com.atlassian.adf.jackson2.AdfJackson2;
import com.atlassian.adf.model.Schema;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.schema.ex.ValidationFailure;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

/**
 * Validates ADF documents against the official ADF JSON schema.
 */
public class SchemaValidator {

    private static final AdfJackson2 ADF_PARSER = new AdfJackson2();
    /**
     * Built during class initialisation. A bundled schema that fails to parse yields an
     * ABSTAIN-only instance instead of failing class loading.
     */
    private static final SchemaValidator FULL = getInstance(Schema.full().toString());
    private static final SchemaValidator STAGE_0 = getInstance(Schema.stage0().toString());

    /**
     * The {@link AdfSchema} parsed upon construction.
     * <p>
     * If, for some reason, parsing failed, then this is {@code null} and {@link #schemaError} holds
     * the {@link Throwable} that caused it.
     */
    @Nullable
    private final AdfSchema adfSchema;
    /**
     * If the schema failed to parse upon construction, then this is the exception that caused it.
     * Otherwise, this is {@code null}.
     */
    @Nullable
    private final Throwable schemaError;

    private SchemaValidator(AdfSchema adfSchema) {
        this.adfSchema = Objects.requireNonNull(adfSchema, "adfSchema");
        this.schemaError = null;
    }

    private SchemaValidator(Throwable schemaError) {
        this.adfSchema = null;
        this.schemaError = Objects.requireNonNull(schemaError, "schemaError");
    }

    public static SchemaValidator full() {
        return FULL;
    }

    public static SchemaValidator stage0() {
        return STAGE_0;
    }

    public static AdfJackson2 adfParser() {
        return ADF_PARSER;
    }

    /**
     * name is used only in the error message.
     */
    public static void assertJsonNodeType(String name, JsonNodeType expected, JsonNode adf)
            throws AdfException.ValueTypeMismatch {
        JsonNodeType actual = adf.getNodeType();
        if (expected != actual) {
            throw new AdfException.ValueTypeMismatch(name, expected.name(), actual.name());
        }
    }

    /**
     * Creates an instance from a specific schema document.
     * @param schema the ADF schema document, e.g. something from {@link Schema}
     * @return {@link SchemaValidator} instance (never null)
     */
    public static SchemaValidator getInstance(String schema) {
        // Catches Exception only. Unlike createInstance(), a LinkageError propagates from here.
        try {
            return new SchemaValidator(AdfSchema.parse(schema));
        } catch (Exception e) {
            return new SchemaValidator(e);
        }
    }

    /**
     * Creates an instance from a specific schema document. If anything goes wrong, the error is
     * recorded in the returned instance.
     *
     * @param is An {@link InputStream} for the required ADF
     * @return {@link SchemaValidator} instance (never null)
     */
    public static SchemaValidator getInstance(InputStream is) {
        return createInstance(() -> ADF_PARSER.mapper().readTree(is));
    }

    /**
     * Creates an instance from a specific schema document. If anything goes wrong, the error is
     * recorded in the returned instance.
     *
     * @param reader A {@link Reader} for the required ADF
     * @return {@link SchemaValidator} instance (never null)
     */
    public static SchemaValidator getInstance(Reader reader) {
        return createInstance(() -> ADF_PARSER.mapper().readTree(reader));
    }

    /**
     * Creates an instance from a specific schema document. If anything goes wrong, the error is
     * recorded in the returned instance.
     *
     * @param url A {@link URL} To create a stream reader for the required ADF
     * @return {@link SchemaValidator} instance (never null)
     */
    public static SchemaValidator getInstance(URL url) {
        return createInstance(() -> {
            // The URL stream is opened and closed here. The stream and reader overloads leave
            // their source with the caller.
            try (InputStream is = url.openStream()) {
                return ADF_PARSER.mapper().readTree(is);
            }
        });
    }

    /**
     * Creates an instance using the results of the supplied callable. If anything goes wrong it
     * records the specific error in the SchemaValidator.
     *
     * @param loader A {@link Callable} to load or generate the schema specification
     * @return {@link SchemaValidator} instance (never null)
     */
    private static SchemaValidator createInstance(Callable<JsonNode> loader) {
        try {
            JsonNode json = loader.call();
            AdfSchema adfSchema = AdfSchema.parse(json);
            return new SchemaValidator(adfSchema);
        } catch (Exception | LinkageError e) {
            return new SchemaValidator(e);
        }
    }

    /**
     * Validates an ADF JSON document using the schema.
     *
     * @param json ADF as a JSON string
     * @return {@link Result} indicating the decision and any relevant messages and exceptions
     */
    public Result validate(String json) {
        // Checks run in a fixed order: JSON syntax gives INVALID_JSON, then the Doc model gives
        // INVALID_DOC, and only then the schema. A document that fails both the model and the
        // schema reports INVALID_DOC.
        JsonNode adf;
        try {
            adf = ADF_PARSER.mapper().readTree(json);
        } catch (JsonProcessingException e) {
            return new Result(Decision.INVALID_JSON, e);
        }
        try {
            ADF_PARSER.useJsonNode().unmarshall(adf).validate();
        } catch (RuntimeException e) {
            return new Result(Decision.INVALID_DOC, e);
        }
        return validateSchema(adf);
    }

    /**
     * Validates an ADF JSON document using the schema.
     *
     * @param map ADF as a {@link Map}
     * @return {@link Result} indicating the decision and any relevant messages and exceptions
     */
    public Result validate(Map<String, ?> map) {
        JsonNode adf;
        try {
            // valueToTree signals values it cannot convert with an unchecked exception, which is
            // reported as INVALID_JSON.
            adf = ADF_PARSER.mapper().valueToTree(map);
        } catch (RuntimeException e) {
            return new Result(Decision.INVALID_JSON, e);
        }
        try {
            // The Doc model is built from the map itself, not from the converted tree. The schema
            // check below uses the tree.
            Doc.parse(map).validate();
        } catch (RuntimeException e) {
            return new Result(Decision.INVALID_DOC, e);
        }
        return validateSchema(adf);
    }

    /**
     * Validates an ADF JSON document using the schema.
     *
     * @param json ADF as a {@link JsonNode}
     * @return {@link Result} indicating the decision and any relevant messages and exceptions
     */
    public Result validate(JsonNode json) {
        // Anything but a JSON object is rejected before the model is tried.
        if (!json.isObject()) {
            return new Result(Decision.INVALID_JSON,
                    new IllegalArgumentException("Expected JSON object, not "
                            + json.getNodeType().name()));
        }
        try {
            ADF_PARSER.useJsonNode().unmarshall(json).validate();
        } catch (RuntimeException e) {
            return new Result(Decision.INVALID_DOC, e);
        }
        return validateSchema(json);
    }

    /**
     * Validates an ADF document using the schema.
     *
     * @param doc ADF as a {@link Doc} object
     * @return {@link Result} indicating the decision and any relevant messages and exceptions
     */
    public Result validate(Doc doc) {
        JsonNode adf;
        try {
            // A Doc is already a model, so only a marshalling failure is INVALID_DOC. The model's
            // own validate() is not called here.
            adf = ADF_PARSER.useJsonNode().marshall(doc);
        } catch (RuntimeException e) {
            return new Result(Decision.INVALID_DOC, e);
        }
        return validateSchema(adf);
    }

    // =============================================================================================
    //                     Validate the JSON directly using the Node tree
    // =============================================================================================

    public Result validateSchema(JsonNode json) {
        try {
            AdfSchema adfSchema = this.adfSchema;
            // No schema was loaded, so no decision is possible. The recorded load error is
            // returned as the cause.
            if (adfSchema == null) {
                return new Result(Decision.ABSTAIN, this.schemaError);
            }
            adfSchema.validate(json);
            return Result.valid();
        } catch (ValidationFailure e) {
            return new Result(Decision.INVALID_ADF, e);
        } catch (RuntimeException | LinkageError e) {
            return new Result(Decision.ABSTAIN, e);
        }
    }

    /**
     * An ADF validation decision.
     */
    public enum Decision {
        /**
         * Used when no decision could be reached, e.g. because the schema failed to load or the
         * validation itself failed unexpectedly.
         */
        ABSTAIN,
        /**
         * Used when the input is so far off that it cannot even be read as a JSON object.
         */
        INVALID_JSON,
        /**
         * Used when the input could be read, but the resulting Doc object has failed to validate
         * (e.g. bad marks).
         */
        INVALID_DOC,
        /**
         * Used when the input is valid enough to be recognised as ADF but does not fit the JSON
         * schema.
         */
        INVALID_ADF,
        /**
         * The input is valid according to the schema.
         */
        VALID;

        /**
         * VALID and ABSTAIN both count as not invalid, so orThrow() lets an undecided result
         * through.
         */
        public boolean invalid() {
            return this != VALID && this != ABSTAIN;
        }
    }

    /**
     * Describes the result of an ADF validation.
     */
    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Shared instance returned by valid(). All fields are final, so it can be reused.
         */
        private static final Result VALID = new Result(Decision.VALID);

        private final Decision decision;
        @Nullable
        private final String message;
        @Nullable
        private final Throwable cause;

        Result(Decision decision) {
            this(decision, null, null);
        }

        Result(Decision decision, @Nullable String message) {
            this(decision, message, null);
        }

        Result(Decision decision, @Nullable Throwable cause) {
            // When a cause is given, the message defaults to the cause's toString(). With a null
            // cause, both are null.
            this(decision, cause != null ? cause.toString() : null, cause);
        }

        Result(Decision decision, @Nullable String message, @Nullable Throwable cause) {
            this.decision = Objects.requireNonNull(decision, "decision");
            this.message = message;
            this.cause = cause;
        }

        /**
         * Get the preset valid result.
         * @return the shared singleton "valid" result
         */
        public static Result valid() {
            return VALID;
        }

        public Decision decision() {
            return decision;
        }

        public Optional<String> message() {
            return Optional.ofNullable(message);
        }

        public Optional<Throwable> cause() {
            return Optional.ofNullable(cause);
        }

        /**
         * Throw an unchecked exception of type {@link ValidationException} if this result's
         * decision is {@link Decision#invalid() invalid}.
         * @return this instance
         * @throws ValidationException if {@code decision.invalid()}
         */
        public Result orThrow() {
            if (decision.invalid()) {
                throw new ValidationException(this);
            }
            return this;
        }

        @Override
        public String toString() {
            // The cause is left out. Only the decision and the message are printed.
            return "Result[decision=" + decision + "; message=" + message + "]";
        }
    }

    /**
     * Unchecked exception thrown by {@link Result#orThrow()} when {@link Result}{@code
     * .decision().invalid() == true}.
     */
    public static class ValidationException extends AdfException {

        private static final long serialVersionUID = 1L;
        private final Result result;

        ValidationException(Result result) {
            // The result's cause, if any, becomes this exception's cause.
            super(createMessage(result), result.cause().orElse(null));
            this.result = result;
        }

        public Result result() {
            return result;
        }

        public Optional<Throwable> cause() {
            return Optional.ofNullable(getCause());
        }

        private static String createMessage(Result result) {
            StringBuilder sb = new StringBuilder("Schema validation failed: decision=")
                    .append(result.decision());
            result.message().ifPresent(msg -> sb.append(": ").append(msg));
            return sb.toString();
        }
    }
}
