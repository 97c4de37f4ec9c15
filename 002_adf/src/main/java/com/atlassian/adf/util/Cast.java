/*
 * Holds one unchecked generic cast; a wrong target type fails later, where the result is used.
 */
package com.atlassian.adf.util;

import javax.annotation.Nullable;

public class Cast {
    @SuppressWarnings("unchecked")
    public static <T> T unsafeCast(@Nullable Object obj) {
        return (T) obj;
    }


    private Cast() { }
}
