/*
 * Runs the shared ADF TCK suite against an AdfGson that exchanges Gson JsonObject values.
 */
package com.atlassian.adf.gson;

import com.atlassian.adf.tck.AdfTckTest;
import com.google.gson.JsonObject;

class AdfGsonJsonObjectTest extends AdfTckTest<JsonObject> {
    AdfGsonJsonObjectTest() {
        super(new AdfGson().useJsonObject());
    }
}
