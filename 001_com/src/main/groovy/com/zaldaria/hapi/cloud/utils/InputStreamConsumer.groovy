package com.zaldaria.hapi.cloud.utils

/**
 * A simple interface for handling input streams.
 * @param <T> what type of value will be returned
 * */
interface InputStreamConsumer<T> {

    /**
     * Provide an input stream and do some operations on it, and then return a result of type {@link T}
     * @param inputStream the InputStream to do operations on
     * @return an instance of type {@link T} for the given inputStream
     * */
    T withInputStream(InputStream inputStream) throws IOException

}
