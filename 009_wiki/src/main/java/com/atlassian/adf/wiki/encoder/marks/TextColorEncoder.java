/*
 * Wraps the whole text in color tags carrying the mark's color value, so color c and text hi give
 * {color:c}hi{color}; whitespace is not moved outside.
 */
package com.atlassian.adf.wiki.encoder.marks;

import com.atlassian.adf.model.mark.TextColor;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;

public interface TextColorEncoder {
    Encoder.MarkEncoder TEXT_COLOR = (mark, text) -> {
        TextColor textColor = Cast.unsafeCast(mark);
        return "{color:" + textColor.color() + '}'
                + text
                + "{color}";
    };
}
