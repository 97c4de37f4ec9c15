/*
 * The shared Jackson mapper, and the mapping of REST responses: a 2xx body becomes the asked type,
 * any other response becomes the error type, which is handed to the caller's closure.
 */
package com.zaldaria.hapi.utils

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import io.github.openunirest.http.HttpResponse

class MappingUtils {

    /**
     * Unknown JSON properties are skipped, since the model classes hold only what the library reads;
     * Java dates and times are written as ISO text and read back from it.
     */
    static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)

    static <T> T convertResponse(HttpResponse<String> response, Class<T> type, Class<?> errorType, Closure<?> onError) {
        convert(response, objectMapper.typeFactory.constructType(type), errorType, onError)
    }

    static <T> T convertResponse(HttpResponse<String> response, TypeReference<T> type, Class<?> errorType, Closure<?> onError) {
        convert(response, objectMapper.typeFactory.constructType(type), errorType, onError)
    }

    /**
     * For responses whose body is not needed: only an error response calls the closure.
     */
    static void convertResponse(HttpResponse<String> response, Class<?> errorType, Closure<?> onError) {
        if (!isSuccess(response)) {
            onError(readError(response, errorType))
        }
    }

    /**
     * Hands the response's errors to the closure, whatever its status.
     */
    static void mapErrors(HttpResponse<String> response, Class<?> errorType, Closure<?> onError) {
        onError(readError(response, errorType))
    }

    private static <T> T convert(HttpResponse<String> response, JavaType type, Class<?> errorType, Closure<?> onError) {
        if (!isSuccess(response)) {
            onError(readError(response, errorType))
            return null
        }
        return response.body ? (T) objectMapper.readValue(response.body, type) : null
    }

    private static boolean isSuccess(HttpResponse<String> response) {
        return response.status >= 200 && response.status < 300
    }

    /**
     * A body that is not JSON becomes an error of that type holding the status line as its message.
     */
    private static <E> E readError(HttpResponse<String> response, Class<E> errorType) {
        try {
            if (response.body) {
                return objectMapper.readValue(response.body, errorType)
            }
        } catch (IOException ignored) {
            // not a JSON error body
        }
        return objectMapper.convertValue(
                [errorMessages: ["${response.status} ${response.statusText ?: ''}".toString().trim()], errors: [:]], errorType)
    }
}
