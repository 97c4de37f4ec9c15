/*
 * Runs the tests inherited from AdfTckTest on the Jackson 1 parser that works with JSON strings.
 */
package com.atlassian.adf.jackson1;

import com.atlassian.adf.tck.AdfTckTest;

class AdfJackson1Test extends AdfTckTest<String> {
    AdfJackson1Test() {
        super(new AdfJackson1());
    }
}
