/*
 * Encodes emphasis by wrapping text in underscores, or in doubled question marks when it starts
 * with the citation marker.
 */
package com.atlassian.adf.wiki.encoder.marks;

import com.atlassian.adf.wiki.encoder.Encoder;

public abstract class EmEncoder {

    public static final String CITATION_MARKER = "— ";

    /**
     * substring(2) first drops the two-character marker.
     */
    public static final Encoder.MarkEncoder EM = (mark, text) ->
            text.startsWith(CITATION_MARKER)
                    ? Base.baseMarkPattern(text.substring(2), "??")
                    : Base.baseMarkPattern(text, "_");
}
