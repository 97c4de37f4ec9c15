package com.atlassian.adf.html.parser.v2;

import java.util.Optional;

import org.jsoup.nodes.Element;

/**
 * Reads typed values from HTML attributes.
 */
class Attributes {
    private Attributes() {}

    /**
     * Returns the attribute as an integer, or empty when it is missing or not a whole number.
     */
    static Optional<Integer> getIntAttr(Element html, String name) {
        try {
            return Optional.of(Integer.parseInt(html.attr(name).trim()));
        } catch (NumberFormatException notInt) {
            return Optional.empty();
        }
    }
}
