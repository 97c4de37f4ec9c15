/*
 * Runs the shared ADF TCK suite against a default AdfGson exchanging String values.
 */
package com.atlassian.adf.gson;

import com.atlassian.adf.tck.AdfTckTest;

class AdfGsonTest extends AdfTckTest<String> {
    AdfGsonTest() {
        super(new AdfGson());
    }
}
