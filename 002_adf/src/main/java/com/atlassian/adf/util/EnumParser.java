/*
 * Maps string keys onto enum constants. The constructor builds an unmodifiable lookup from each
 * constant's extracted key. parse returns the match or throws UnsupportedEnumValue naming the
 * enum, and parseAllowNull returns null for a null key instead of throwing.
 */
package com.atlassian.adf.util;

import com.atlassian.adf.model.ex.AdfException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class EnumParser<E extends Enum<E>> {
    private final String enumName;
    private final Map<String, E> lookup;


    public EnumParser(Class<E> enumClass, Function<E, String> keyExtractor) {
        enumName = nameOf(enumClass);
        // Collectors.toMap throws IllegalStateException if two constants extract the same key, so
        // every key must be unique across the enum.
        lookup = Collections.unmodifiableMap(Arrays.stream(enumClass.getEnumConstants()).collect(Collectors.toMap(keyExtractor, Function.identity())));
    }


    public E parse(@Nullable String key) {
        if (key != null) {
            E found = lookup.get(key);
            if (found != null) {
                return found;
            }
        }
        throw new AdfException.UnsupportedEnumValue(enumName, key);
    }


    @Nullable
    public E parseAllowNull(@Nullable String key) {
        // Only a null key gives null; a non-null unknown key still throws through parse.
        return key != null ? parse(key) : null;
    }


    private static String nameOf(Class<?> enumClass) {
        Objects.requireNonNull(enumClass, "enumClass");
        String enumName = Objects.requireNonNull(enumClass.getSimpleName(), "enumName");
        if (enumName.isEmpty()) {
            throw new IllegalStateException("How did we get a blank enumName?!");
        }

        // Lower-cases only the first letter for error messages, so an enum class named Layout is
        // reported as layout.
        return Character.toLowerCase(enumName.charAt(0)) + enumName.substring(1);
    }
}
