/*
 * Converts wiki markup into an ADF document map through one shared transformer built once in the
 * static initializer. The transformer gets a JSON bridge that sends both directions through the
 * MappingUtils object mapper, so ADF JSON handling follows that mapper's configuration.
 */
package com.zaldaria.hapi.cloud.utils

import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.adf.model.node.Doc
import com.atlassian.adf.parser.JsonParser
import com.atlassian.adf.wiki.WikiMarkupTransformer

/**
 * Utility class to convert wiki markup to ADF (Atlassian Document Format)
 * using the atlassian-adf library.
 */
class WikiToAdfConverter {

    /**
     * Assigned only in the static block and shared by every call to convertWikiToAdf.
     */
    private static final WikiMarkupTransformer transformer

    static {
        // Create a simple JsonParser implementation backed by the MappingUtils object mapper
        JsonParser jsonParser = new JsonParser() {
            @Override
            String toJson(Map<String, ?> map) {
                try {
                    return MappingUtils.objectMapper.writeValueAsString(map)
                } catch (Exception e) {
                    // Serialization failures surface as unchecked exceptions, with the original
                    // cause kept.
                    throw new RuntimeException("Error converting to JSON", e)
                }
            }

            @Override
            Map<String, ?> fromJson(String json) {
                try {
                    // Reads into an untyped Map, so nested JSON comes back as generic maps and
                    // lists.
                    return MappingUtils.objectMapper.readValue(json, Map)
                } catch (Exception e) {
                    throw new RuntimeException("Error parsing JSON", e)
                }
            }
        }

        transformer = WikiMarkupTransformer.using(jsonParser)
    }

    /**
     * Converts wiki markup to ADF format
     * @param wikiMarkup The wiki markup string
     * @return Map representation of ADF document
     */
    static Map<String, Object> convertWikiToAdf(String wikiMarkup) {
        // Parses the markup into a Doc node tree, then returns that tree's map form.
        Doc doc = transformer.parse(wikiMarkup)
        return doc.toMap()
    }
}
