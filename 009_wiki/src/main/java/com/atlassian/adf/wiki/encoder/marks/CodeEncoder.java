/*
 * Wraps the whole text, whitespace included, in double braces for code.
 */
package com.atlassian.adf.wiki.encoder.marks;

import com.atlassian.adf.wiki.encoder.Encoder;

public interface CodeEncoder {
    Encoder.MarkEncoder CODE = (mark, text) -> "{{" + text + "}}";
}
