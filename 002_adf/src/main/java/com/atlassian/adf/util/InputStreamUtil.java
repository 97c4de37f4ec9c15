package com.atlassian.adf.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InputStreamUtil {
    /** Reads the rest of the stream as UTF-8 text; the stream is not closed. */
    public static String readUtf8(InputStream is) throws IOException {
        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }


    private InputStreamUtil() { }
}
