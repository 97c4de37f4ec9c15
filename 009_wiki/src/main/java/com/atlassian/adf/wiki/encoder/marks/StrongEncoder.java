/*
 * Bold wraps the non-whitespace core of the text in asterisks.
 */
package com.atlassian.adf.wiki.encoder.marks;

import com.atlassian.adf.wiki.encoder.Encoder;

public interface StrongEncoder {
    Encoder.MarkEncoder STRONG = (mark, text) -> Base.baseMarkPattern(text, "*");
}
