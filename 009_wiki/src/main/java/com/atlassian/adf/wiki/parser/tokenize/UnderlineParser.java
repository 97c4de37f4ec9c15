/*
 * Handles underline markup, text set between a pair of plus signs, by passing both delimiters and
 * the underline mark to the shared simple-format logic.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.mark.Underline;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.Token;

public class UnderlineParser extends AbstractSimpleFormatParser {
    /**
     * One shared instance serves every call, since the constructor is private.
     */
    private static final UnderlineParser INSTANCE = new UnderlineParser();

    private UnderlineParser() {
        super("+", "+", Underline.underline());
    }

    public static Token parse(String input, int position, Context context) {
        return INSTANCE.simpleFormat(input, position, context);
    }
}
