package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public interface CardNode extends Node {
    /**
     * Never null, because this package defaults return values to non-null.
     */
    UrlOrData urlOrData();


    /**
     * Holds the url form or the data form of a card. fold and accept let callers handle both forms
     * without checking each Optional.
     */
    interface UrlOrData {
        /**
         * Folds the url and data representations into a common output value.
         *
         * @param urlFn  A function to convert the url field into the output value.
         * @param dataFn A function to convert the data field into the output value.
         * @param <T>    The type of the output value.
         * @return The folded output value.
         */
        <T> T fold(Function<? super URL, ? extends T> urlFn, Function<? super Map<String, ?>, ? extends T> dataFn);


        /**
         * Zero-output version of {@link #fold(Function, Function)}
         */
        void accept(Consumer<? super URL> urlFn, Consumer<? super Map<String, ?>> dataFn);


        Optional<URL> url();


        Optional<Map<String, ?>> data();
    }
}
