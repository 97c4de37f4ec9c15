/*
 * Encodes a subscript or superscript mark, using a tilde for subscript and a caret otherwise, with
 * edge whitespace kept outside.
 */
package com.atlassian.adf.wiki.encoder.marks;

import com.atlassian.adf.model.mark.SubSup;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.encoder.Encoder;

public interface SubSupEncoder {
    Encoder.MarkEncoder SUBSUP = (mark, text) -> {
        SubSup subsup = Cast.unsafeCast(mark);
        String token = subsup.isSub() ? "~" : "^";
        return Base.baseMarkPattern(text, token);
    };
}
