/*
 * Flattens an iterator of lists lazily by wrapping it in a sequential, ordered Stream and
 * flat-mapping each list into its elements.
 */
package com.zaldaria.hapi.cloud.utils

import java.util.stream.StreamSupport

/**
 * A class to handle various flattening techniques.
 * */
class IteratorUtils {

    /**
     * A method for converting an iterator of lists to an iterator of the content of those lists.
     * @param iterator A iterator of lists
     * @return a iterator of only items from the iterators, now flattened
     * */
    static <T> Iterator<T> flatten(Iterator<List<T>> iterator) {
        // Lists are pulled from the source only as the returned iterator advances, and the size is
        // marked unknown because an iterator has no length.
        StreamSupport
                .stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false)
                .flatMap(List.&stream).iterator() as Iterator<T>
    }
}
