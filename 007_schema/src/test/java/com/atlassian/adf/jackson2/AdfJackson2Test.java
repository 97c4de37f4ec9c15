/*
 * Runs the shared AdfTckTest suite against the AdfJackson2 implementation, using String documents.
 */
package com.atlassian.adf.jackson2;

import com.atlassian.adf.tck.AdfTckTest;

class AdfJackson2Test extends AdfTckTest<String> {
    AdfJackson2Test() {
        super(new AdfJackson2());
    }
}
