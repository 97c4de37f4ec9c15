/*
 * An insertion-ordered, string-keyed map used to assemble and copy the property maps of document
 * elements. The static map factories and the chained add methods reject a key already present with
 * DuplicateProperty, so each field is written once. The add variants differ in whether a null
 * value is rejected, skipped or mapped first. deepCopy and immutableCopy rebuild nested maps and
 * collections recursively, and immutableCopy also makes every level unmodifiable.
 */
package com.atlassian.adf.util;

import com.atlassian.adf.model.ex.AdfException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class FieldMap extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;


    public static FieldMap map() {
        return new FieldMap();
    }


    public static FieldMap map(Map<String, ?> source) {
        return new FieldMap().addAll(source);
    }


    /**
     * Both key and value must be non-null. The larger overloads build on this one, so map("a", 1,
     * "a", 2) throws DuplicateProperty at the second add.
     */
    public static FieldMap map(String k1, Object v1) {
        Objects.requireNonNull(k1, "k1");
        Objects.requireNonNull(v1, "v1");

        return map().add(k1, v1);
    }


    public static FieldMap map(String k1, Object v1, String k2, Object v2) {
        FieldMap map = map(k1, v1);
        Objects.requireNonNull(k2, "k2");
        Objects.requireNonNull(v2, "v2");

        return map.add(k2, v2);
    }


    public static FieldMap map(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        FieldMap map = map(k1, v1, k2, v2);
        Objects.requireNonNull(k3, "k3");
        Objects.requireNonNull(v3, "v3");

        return map.add(k3, v3);
    }

    public static FieldMap map(String k1, Object v1, String k2, Object v2, String k3, Object v3, String k4, Object v4) {
        FieldMap map = map(k1, v1, k2, v2, k3, v3);
        Objects.requireNonNull(k4, "k4");
        Objects.requireNonNull(v4, "v4");

        return map.add(k4, v4);
    }


    /**
     * Throws NullPointerException for a null key or value, unlike addIfPresent, which skips a null
     * value.
     */
    public FieldMap add(String k, Object v) {
        Objects.requireNonNull(k, "k");
        Objects.requireNonNull(v, "v");

        putUniqueOrThrow(k, v);
        return this;
    }


    /**
     * The input must be non-null, but if mapper returns null nothing is added, because
     * Optional.map turns a null result into empty.
     */
    public <T> FieldMap addMapped(String k, T v, Function<T, ?> mapper) {
        Objects.requireNonNull(v, "v");

        Optional.of(v).map(mapper).ifPresent(value -> putUniqueOrThrow(k, value));
        return this;
    }


    /**
     * Each entry goes through add, so a null value in source throws NullPointerException and a key
     * already in this map throws DuplicateProperty. Entries added before the failing one stay in
     * the map.
     */
    public FieldMap addAll(Map<String, ?> source) {
        source.forEach(this::add);
        return this;
    }


    public FieldMap addIfPresent(String k, @Nullable Object v) {
        if (v != null) {
            putUniqueOrThrow(k, v);
        }
        return this;
    }


    /**
     * Skips both a null input and a null mapper result, so mapper is never called with null.
     */
    public <T> FieldMap addMappedIfPresent(String k, @Nullable T v, Function<T, ?> mapper) {
        Optional.ofNullable(v).map(mapper).ifPresent(value -> putUniqueOrThrow(k, value));
        return this;
    }


    /**
     * The supplier runs only when guard is true, so its value is computed just when needed; a null
     * it returns is skipped.
     */
    public FieldMap addIf(boolean guard, String k, Supplier<?> vSupplier) {
        return guard ? addIfPresent(k, vSupplier.get()) : this;
    }


    private void putUniqueOrThrow(String field, Object value) {
        // putIfAbsent keeps the existing value and returns it, so the map is unchanged when the
        // duplicate is reported.
        if (putIfAbsent(field, value) != null) {
            throw new AdfException.DuplicateProperty(field);
        }
    }


    /**
     * Runs a side effect on this map in the middle of a chain, such as conditional adds, and
     * returns the map for further calls.
     */
    public FieldMap let(Consumer<FieldMap> effect) {
        effect.accept(this);
        return this;
    }


    public FieldMap deepCopy() {
        return deepCopy(this);
    }


    /**
     * The result is mutable at every level: nested maps become FieldMaps and collections become
     * ArrayLists, while keys and leaf values are shared.
     */
    public static FieldMap deepCopy(Map<String, ?> value) {
        DeepCopy deepCopy = new DeepCopy(false);

        FieldMap copy = map();
        // Uses put rather than add, since the source's keys are already unique within one map.
        value.forEach((k, v) -> copy.put(k, deepCopy.copyObj(v)));

        return copy;
    }


    public Map<String, ?> immutableCopy() {
        return immutableCopy(this);
    }


    /**
     * The top level and every nested map and list are wrapped unmodifiable, so the returned
     * structure cannot be changed through itself.
     */
    public static Map<String, ?> immutableCopy(Map<String, ?> map) {
        DeepCopy deepCopy = new DeepCopy(true);

        FieldMap copy = map();
        map.forEach((k, v) -> copy.put(k, deepCopy.copyObj(v)));

        return Collections.unmodifiableMap(copy);
    }


    /**
     * One instance serves a single copy call; the flag decides whether each rebuilt container is
     * wrapped unmodifiable.
     */
    private static class DeepCopy {
        private final boolean immutable;


        private DeepCopy(boolean immutable) {
            this.immutable = immutable;
        }


        @SuppressWarnings("unchecked")
        Object copyObj(Object value) {
            // Nested maps are treated as string-keyed and rebuilt as FieldMaps in the source's
            // iteration order.
            if (value instanceof Map<?, ?>) {
                Map<String, ?> orig = Cast.unsafeCast(value);
                FieldMap copy = map();
                orig.forEach((k, v) -> copy.put(k, copyObj(v)));
                return immutable ? Collections.unmodifiableMap(copy) : copy;

            } else if (value instanceof Collection<?>) {
                // Any collection, a set included, is copied into a list that keeps its iteration
                // order.
                Collection<?> orig = Cast.unsafeCast(value);
                List<Object> copy = new ArrayList<>(orig.size());
                orig.forEach(v -> copy.add(copyObj(v)));
                return immutable ? Collections.unmodifiableList(copy) : copy;

            } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                // Strings and the boxed number and boolean types are immutable, so sharing them is
                // enough.
                return value;

            } else {
                // Any other value, for example a URL or an enum constant, is rejected rather than
                // shared.
                throw new IllegalArgumentException("Cannot deep copy: " + value.getClass().getName());
            }
        }
    }
}
