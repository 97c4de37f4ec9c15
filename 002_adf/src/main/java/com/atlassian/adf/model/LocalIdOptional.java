/*
 * Gives an element an optional local id, set from a string or UUID; parseLocalId copies the map's
 * localId attribute onto the element.
 */
package com.atlassian.adf.model;

import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

public interface LocalIdOptional<E extends Element> {
    public E localId(@Nullable String localId);

    public default E localId(@Nullable UUID localId) {
        return localId(localId != null ? localId.toString() : null);
    }

    Optional<String> localId();

    public static void parseLocalId(LocalIdOptional<?> element, Map<String,?> map) {
        // An empty id is skipped, leaving the element unchanged.
        ParserSupport.getAttr(map, Element.Attr.LOCAL_ID, String.class).filter(id -> !id.isEmpty()).ifPresent(element::localId);
    }
}
