package com.atlassian.adf.parser;

import com.atlassian.adf.model.node.Doc;

/**
 * T is the input form of a document. AdfParser combines this interface with AdfMarshaller for the
 * same T.
 */
public interface AdfUnmarshaller<T> {
    /**
     * The unmarshall operation should also perform some level of well-formedness checking when encountering elements
     * that aren't recognised in the spec. When an undefined element is found, and attempt is made to coerce it to a
     * known type based on its contents. This ensures that when we re-marshall the document again, we are able to
     * produce identical representation in the native structure.
     * <p>
     * For example, if there is an element that <i>looks</i> like a text node but doesn't have a "type" property, it
     * cannot be a text node. Neither could it be the "doc" node because it requires a "content" property. Etc.
     *
     * @param document The document to unmarshall
     * @return the unmarshalled form of the <code>document</code>.
     */
    Doc unmarshall(T document);
}
