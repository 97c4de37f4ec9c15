/*
 * Pairs a node type name and its Java class with a function that builds an element from a raw
 * property map. extractLookupMap turns a set of factories into an unmodifiable table keyed by name
 * or class. Callers pick a factory from that table and call parse on the raw map.
 */
package com.atlassian.adf.util;

import com.atlassian.adf.model.Element;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class Factory<T extends Element> {
    private final String type;
    private final Class<T> typeClass;
    private final Function<Map<String, ?>, ? extends T> parser;


    public Factory(String type, Class<T> typeClass, Function<Map<String, ?>, ? extends T> parser) {
        this.type = Objects.requireNonNull(type, "type");
        this.typeClass = Objects.requireNonNull(typeClass, "typeClass");
        this.parser = Objects.requireNonNull(parser, "parser");
    }


    /**
     * Uses a blank type name, so these factories are looked up by class, as UnsupportedNodeFactory
     * does. U lets the parser return a subtype while the factory stays typed by T.
     */
    public static <T extends Element, U extends T> Factory<T> unsupported(Class<T> typeClass, Function<Map<String, ?>, U> parser) {
        return new Factory<>("", typeClass, parser);
    }


    public String type() {
        return type;
    }


    public Class<T> typeClass() {
        return typeClass;
    }


    public T parse(Map<String, ?> map) {
        return parser.apply(map);
    }


    @SuppressWarnings("Duplicates")
    @SafeVarargs
    public static <K, T extends Element> Map<K, Factory<? extends T>> extractLookupMap(Function<Factory<? extends T>, K> keyExtractor, Factory<? extends T>... factories) {
        Objects.requireNonNull(keyExtractor, "keyExtractor");
        Map<K, Factory<? extends T>> map = new HashMap<>();

        for (Factory<? extends T> factory : factories) {
            K key = Objects.requireNonNull(keyExtractor.apply(factory), "key");
            // put returns the previous mapping, so a non-null result means two factories produced
            // the same key; the error stops the later factory from silently replacing the earlier
            // one.
            if (map.put(key, factory) != null) {
                throw new IllegalStateException("Duplicate key: " + key);
            }
        }

        // A null key from the extractor has already thrown NullPointerException above, so every
        // key in the returned map is non-null.
        return Collections.unmodifiableMap(map);
    }
}
