package com.atlassian.adf.parser;

import java.util.Map;

/**
 * Turns the map form of a document into JSON text and back. Each JSON binding supplies one.
 */
public interface JsonParser {
    String toJson(Map<String, ?> map);

    Map<String, ?> fromJson(String json);
}
