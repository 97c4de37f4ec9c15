package com.atlassian.adf.model;

import com.atlassian.adf.model.ex.AdfException;

import java.util.Map;

import javax.annotation.Nullable;

public interface Element {
    /**
     * The ADF {@code type} of this element.
     */
    String elementType();

    /**
     * Render the element as an equivalent map graph.
     */
    Map<String,?> toMap();

    /**
     * Create a new deep-copy of this element.
     */
    Element copy();

    /**
     * Check if this element is {@link com.atlassian.adf.ctx.Feature feature}-enabled in the active context.
     */
    boolean isSupported();

    /**
     * Checks structure and any other validations available based on available information.
     */
    void validate();

    /**
     * Throws an AdfException naming the property instead of a bare NullPointerException, so parse
     * errors identify the ADF field.
     */
    static <T> T nonNull(@Nullable final T value, final String propertyName) {
        if (value == null) {
            throw new AdfException.MissingProperty(propertyName);
        }
        return value;
    }

    @Nullable
    static String nullOrNonEmpty(@Nullable final String value, final String propertyName) {
        // Null passes through unchanged, but an empty string is rejected. Absent and empty are
        // thus kept distinct.
        return value != null ? nonEmpty(value, propertyName) : null;
    }

    static String nonEmpty(final String value, final String propertyName) {
        // Checked first so that null reports MissingProperty rather than EmptyProperty.
        nonNull(value, propertyName);
        if (value.isEmpty()) {
            throw new AdfException.EmptyProperty(propertyName);
        }
        return value;
    }

    /**
     * Keys as they appear inside an element's attrs map.
     */
    interface Attr {
        String COLLECTION = "collection";
        String COLOR = "color";
        String COLUMN_RULE_STYLE = "columnRuleStyle";
        String ID = "id";
        String LEVEL = "level";
        String LOCAL_ID = "localId";
        String OCCURRENCE_KEY = "occurrenceKey";
        String SIZE = "size";
        String TEXT = "text";
        String TITLE = "title";
    }

    interface Key {
        String ATTRS = "attrs";
        String TYPE = "type";
    }
}
