/*
 * Strikethrough wraps the non-whitespace core of the text in hyphens.
 */
package com.atlassian.adf.wiki.encoder.marks;

import com.atlassian.adf.wiki.encoder.Encoder;

public interface StrikeEncoder {
    Encoder.MarkEncoder STRIKE = (mark, text) -> Base.baseMarkPattern(text, "-");
}
