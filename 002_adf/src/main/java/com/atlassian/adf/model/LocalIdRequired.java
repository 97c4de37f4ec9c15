/*
 * Makes an element carry a local id, set from a string or UUID; parseLocalId reads it from a
 * parsed map's attributes.
 */
package com.atlassian.adf.model;

import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public interface LocalIdRequired<E extends Element & LocalIdRequired<E>> {
    public E localId(String localId);

    public default E localId(UUID localId) {
        // A null UUID throws NullPointerException naming localId.
        return localId(Objects.requireNonNull(localId, "localId").toString());
    }

    String localId();

    public static String parseLocalId(Map<String,?> map) {
        return ParserSupport.getAttrOrThrow(map, Element.Attr.LOCAL_ID, String.class);
    }
}
