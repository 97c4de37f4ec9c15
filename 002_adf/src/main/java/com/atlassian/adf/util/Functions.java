package com.atlassian.adf.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Static utility methods for adapting side effects to functions and suppliers.
 */
public abstract class Functions {
    /**
     * Adapts a Consumer to a Function whose result is always null, for APIs such as fold that need
     * a return value.
     */
    public static <T> Function<T, Void> voidFn(Consumer<T> effect) {
        return t -> {
            effect.accept(t);
            return null;
        };
    }


    /**
     * Same adaptation for a Runnable. The supplier always returns null.
     */
    public static Supplier<Void> voidSupplier(Runnable runnable) {
        return () -> {
            runnable.run();
            return null;
        };
    }


    /**
     * Maps each item in order into a new mutable list.
     */
    public static <T, R> List<R> mapToList(List<? extends T> items, Function<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }


    /**
     * Runs the action on each item in order, and the separator between every two items.
     */
    public static <T> void iterateJoined(Iterable<? extends T> items, Consumer<? super T> action, Runnable separator) {
        boolean first = true;
        for (T item : items) {
            if (!first) {
                separator.run();
            }
            first = false;
            action.accept(item);
        }
    }


    private Functions() { }
}
