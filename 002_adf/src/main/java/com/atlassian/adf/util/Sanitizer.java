/*
 * Static string cleanup helper; it has no instances.
 */
package com.atlassian.adf.util;

public class Sanitizer {
    /** Removes every U+0000 character. */
    public static String stripNullCharacters(String value) {
        // When the string holds no U+0000, the same string object is returned and no new string is
        // built.
        return value.indexOf('\0') < 0 ? value : value.replace("\0", "");
    }


    private Sanitizer() { }
}
