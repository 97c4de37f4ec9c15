/*
 * Converts a Doc model into an output representation of type T.
 */
package com.atlassian.adf.parser;

import com.atlassian.adf.model.node.Doc;

public interface AdfMarshaller<T> {
    T marshall(Doc document);
}
