package com.atlassian.adf.parser;

/**
 * <p>
 * A parser has two functions. Take a representation of the document and create a {@link com.atlassian.adf.model.node.Doc} object from it
 * ({@link #unmarshall(Object)}), or take a {@link com.atlassian.adf.model.node.Doc} object and create a representation of the document from it
 * ({@link #marshall(com.atlassian.adf.model.node.Doc)}).
 * </p>
 * See {@link AdfUnmarshaller} for guarantees made when unmarshalling.
 *
 * @param <T> The representation of an ADF document that this parser supports.
 */
public interface AdfParser<T> extends AdfMarshaller<T>, AdfUnmarshaller<T> { }
