/*
 * Runs the tests inherited from AdfTckTest on the JsonNode form of the Jackson 1 parser.
 */
package com.atlassian.adf.jackson1;

import com.atlassian.adf.tck.AdfTckTest;
import org.codehaus.jackson.JsonNode;

class AdfJackson1JsonNodeTest extends AdfTckTest<JsonNode> {
    AdfJackson1JsonNodeTest() {
        super(new AdfJackson1().useJsonNode());
    }
}
