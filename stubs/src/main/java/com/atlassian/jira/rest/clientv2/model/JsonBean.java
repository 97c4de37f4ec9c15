/*
 * Stand-in base of the Jira REST model classes: a bean that keeps every JSON property it is given
 * and reads them back, so that Groovy property access and Jackson binding both work on it.
 */
package com.atlassian.jira.rest.clientv2.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public abstract class JsonBean {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /** Groovy's generic property setter, and where Jackson puts properties with no setter. */
    @JsonAnySetter
    public void set(String name, Object value) {
        properties.put(name, value);
    }

    /** Groovy's generic property getter: null for a property that was never set. */
    public Object get(String name) {
        return properties.get(name);
    }

    @JsonAnyGetter
    public Map<String, Object> properties() {
        return properties;
    }

    /**
     * Returns the constant of {@code type} whose JSON value, its toString, is {@code value}.
     */
    static <E extends Enum<E>> E fromValue(Class<E> type, String value) {
        for (E candidate : type.getEnumConstants()) {
            if (candidate.toString().equals(value)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && properties.equals(((JsonBean) o).properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), properties);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + properties;
    }
}
