package com.atlassian.adf.util;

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


    private Functions() { }
}
