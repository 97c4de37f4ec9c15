package com.atlassian.adf.model;

import com.atlassian.adf.util.Cast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class represents all unrecognised nodes, marks, and anything else. The only information known for sure about
 * an unsupported ADF element instance is the `"type"` field value, but other property values can be obtained using
 * the `{@link #toMap()}` method.
 */
public abstract class UnsupportedElement implements Element
{
    private final String type;
    private final Map<String, ?> map;
    private int hashCode;

    protected UnsupportedElement(Map<String, ?> map)
    {
        // The type entry must be present, or MissingProperty is thrown. A value that is not a
        // String fails this cast with ClassCastException. An empty string is accepted.
        this.type = (String) Element.nonNull(map.get(Element.Key.TYPE), Element.Key.TYPE);
        // Copying means later changes to the caller's map do not affect this element. Nested maps
        // are copied recursively; other values, such as lists, keep their references.
        this.map = immutableDeepCopy(map);
    }

    @Override
    public String elementType()
    {
        return type;
    }

    @Override
    public Map<String, ?> toMap()
    {
        return map;
    }

    @Override
    public final boolean isSupported()
    {
        return false;
    }

    @Override
    public void validate()
    {
        // Nothing is known about the structure of an unsupported element, so there is nothing to validate.
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final UnsupportedElement that = (UnsupportedElement) o;
        // Equal maps always have equal hashes, so comparing hashes first is a cheap early
        // rejection.
        return hashCode() == that.hashCode() && Objects.equals(map, that.map);
    }

    @Override
    public int hashCode()
    {
        // The hash is computed once and cached. A map whose hash is 0 is recomputed on every call,
        // which is slower but still correct.
        int h = hashCode;
        if (h == 0)
        {
            h = map.hashCode();
            hashCode = h;
        }
        return h;
    }

    @Override
    public String toString()
    {
        return "UnsupportedElement" + map;
    }

    private static Map<String, ?> immutableDeepCopy(final Map<String, ?> map)
    {
        final Map<String, Object> copy = new HashMap<>(map);
        for (final Map.Entry<String, Object> entry : copy.entrySet())
        {
            final Object value = entry.getValue();
            if (value instanceof Map)
            {
                //noinspection unchecked
                entry.setValue(immutableDeepCopy(Cast.unsafeCast(value)));
            }
        }
        return Collections.unmodifiableMap(copy);
    }
}
