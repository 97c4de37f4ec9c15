/*
 * Every public parser takes the input, the start position and the context, and returns a Token for
 * the markup found there. The one-symbol marks share one AbstractSimpleFormatParser each, built
 * once in a static field and reused on every call. Breaks and dashes build their tokens directly,
 * with lengths taken from WhitespaceParser and Keyword.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.mark.Strike;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.mark.SubSup;
import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Rule;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.encoder.marks.EmEncoder;
import com.atlassian.adf.wiki.parser.Token;

/**
 * Parsers for the short markup: line breaks, rulers, dash symbols and the marks that one symbol
 * opens and closes ({@code *strong*}, {@code _em_}, {@code ??citation??}, {@code -deleted-},
 * {@code ~sub~} and {@code ^sup^}).
 */
public class SymbolParser {
    private static final AbstractSimpleFormatParser STRONG = format("*", Strong.strong());
    private static final AbstractSimpleFormatParser EMPHASIS = format("_", Em.em());
    /**
     * Citation gives the same em mark as emphasis; citation() tells the two apart by prefixing the
     * marker to the text.
     */
    private static final AbstractSimpleFormatParser CITATION = format("??", Em.em());
    private static final AbstractSimpleFormatParser DELETED = format("-", Strike.strike());
    private static final AbstractSimpleFormatParser SUBSCRIPT = format("~", SubSup.sub());
    private static final AbstractSimpleFormatParser SUPERSCRIPT = format("^", SubSup.sup());

    /**
     * Both tokens cover the two input characters of "--"; AbstractDashSymbolParser chooses which
     * one to return.
     */
    private static final Token.TextToken EN_DASH = new Token.TextToken(2, "\u2013");
    private static final Token.TextToken DOUBLE_DASH = new Token.TextToken(2, "--");

    private SymbolParser() {
    }

    private static AbstractSimpleFormatParser format(String symbol, TextMark mark) {
        // An empty anonymous subclass with the same symbol as opener and closer, as "*" opens and
        // closes "*text*".
        return new AbstractSimpleFormatParser(symbol, symbol, mark) { };
    }

    public static Token strong(String input, int position, Context context) {
        return STRONG.simpleFormat(input, position, context);
    }

    public static Token emphasis(String input, int position, Context context) {
        return EMPHASIS.simpleFormat(input, position, context);
    }

    /**
     * The cited text starts with {@link EmEncoder#CITATION_MARKER}, which the encoder turns back into "??".
     */
    public static Token citation(String input, int position, Context context) {
        Token token = CITATION.simpleFormat(input, position, context);
        // Only a node token is changed; a text token passes through untouched. The marker is
        // prepended only when the first node is text, and the node is changed in place, so the
        // same token is returned.
        token.accept(text -> { }, nodes -> {
            if (!nodes.nodes().isEmpty() && nodes.nodes().get(0) instanceof Text text) {
                text.set(EmEncoder.CITATION_MARKER + text.text());
            }
        });
        return token;
    }

    public static Token deleted(String input, int position, Context context) {
        return DELETED.simpleFormat(input, position, context);
    }

    public static Token subscript(String input, int position, Context context) {
        return SUBSCRIPT.simpleFormat(input, position, context);
    }

    public static Token superscript(String input, int position, Context context) {
        return SUPERSCRIPT.simpleFormat(input, position, context);
    }

    /**
     * A line terminator, "\r\n" counted as one.
     */
    public static Token hardBreak(String input, int position, Context context) {
        return new Token.NodeToken(WhitespaceParser.parseNewlineOnly(input, position), HardBreak.br());
    }

    public static Token ruler(String input, int position, Context context) {
        return new Token.NodeToken(Keyword.countDashes(input, position, 4), Rule.hr());
    }

    public static Token doubleDash(String input, int position, Context context) {
        return AbstractDashSymbolParser.parse(input, position, EN_DASH, DOUBLE_DASH);
    }

    /**
     * Four or more dashes inside a line stay as they are written.
     */
    public static Token quadrupleDash(String input, int position, Context context) {
        // The token covers as many characters as countDashes reports and repeats that many dashes,
        // so six dashes read give six dashes back.
        int count = Keyword.countDashes(input, position, 4);
        return new Token.TextToken(count, "-".repeat(count));
    }
}
