/*
 * Turns the markup at one input position into a result that is either literal text or parsed
 * nodes, each with the count of input characters it consumed. Each TokenType constant holds one
 * Parser, and parseToken passes the input, position and context to it. Callers use fold or accept
 * to branch on the kind of token, and length to move past it. A parser that cannot match calls
 * fallback, which keeps one character as text so that the scan advances by one.
 */
package com.atlassian.adf.wiki.parser;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.tokenize.CommonMacroParser;
import com.atlassian.adf.wiki.parser.tokenize.EmojiParser;
import com.atlassian.adf.wiki.parser.tokenize.ForceLineBreakParser;
import com.atlassian.adf.wiki.parser.tokenize.HeadingParser;
import com.atlassian.adf.wiki.parser.tokenize.IssueKeyParser;
import com.atlassian.adf.wiki.parser.tokenize.LinkTextParser;
import com.atlassian.adf.wiki.parser.tokenize.ListParser;
import com.atlassian.adf.wiki.parser.tokenize.MediaParser;
import com.atlassian.adf.wiki.parser.tokenize.MonospaceParser;
import com.atlassian.adf.wiki.parser.tokenize.PanelMacroParser;
import com.atlassian.adf.wiki.parser.tokenize.QuoteParser;
import com.atlassian.adf.wiki.parser.tokenize.SymbolParser;
import com.atlassian.adf.wiki.parser.tokenize.TableParser;
import com.atlassian.adf.wiki.parser.tokenize.TripleDashSymbolParser;
import com.atlassian.adf.wiki.parser.tokenize.UnderlineParser;
import com.atlassian.adf.wiki.parser.tokenize.links.LinkFormat;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The result of parsing the markup at one position: either literal text or parsed nodes, with the
 * number of input characters consumed.
 */
public abstract class Token {
    /**
     * Number of input characters the token covers; the caller moves its position forward by this
     * much.
     */
    private final int length;

    /**
     * Private, so only the classes nested here can extend Token; within this file those are
     * TextToken and NodeToken.
     */
    private Token(int length) {
        this.length = length;
    }

    public int length() {
        return length;
    }

    /**
     * Each subclass applies exactly one of the two functions: TextToken applies ifText and
     * NodeToken applies ifNodes. The result is whatever that function returns.
     */
    public abstract <R> R fold(Function<? super TextToken, R> ifText, Function<? super NodeToken, R> ifNodes);

    /**
     * Lets callers pass consumers instead of functions by wrapping each consumer in a function
     * that returns null.
     */
    public void accept(Consumer<? super TextToken> ifText, Consumer<? super NodeToken> ifNodes) {
        fold(text -> {
            ifText.accept(text);
            return null;
        }, nodes -> {
            ifNodes.accept(nodes);
            return null;
        });
    }

    /**
     * Keeps the character at {@code position} as literal text, so that scanning goes on after it.
     */
    public static Token fallback(String input, int position) {
        // Requires position < input.length(), or substring throws. For input "ab*" and position 2
        // it gives TextToken(1, "*").
        return new TextToken(1, input.substring(position, position + 1));
    }

    /**
     * Chooses no parser itself; the caller picks the TokenType, and the result comes from that
     * type's parser.
     */
    public static Token parseToken(String input, TokenType tokenType, int position, Context context) {
        return tokenType.parse(input, position, context);
    }

    public static class TextToken extends Token {
        private final String text;

        public TextToken(int length, String text) {
            super(length);
            this.text = text;
        }

        public String text() {
            return text;
        }

        @Override
        public <R> R fold(Function<? super TextToken, R> ifText, Function<? super NodeToken, R> ifNodes) {
            return ifText.apply(this);
        }
    }

    public static class NodeToken extends Token {
        private final List<Node> nodes;

        public NodeToken(int length, Node node) {
            this(length, List.of(node));
        }

        public NodeToken(int length, List<? extends Node> nodes) {
            super(length);
            // List.copyOf gives an unmodifiable list and throws NullPointerException on a null
            // element, so the token cannot hold nulls. Later changes to the caller's list do not
            // reach the token.
            this.nodes = List.copyOf(nodes);
        }

        public List<Node> nodes() {
            return nodes;
        }

        @Override
        public <R> R fold(Function<? super TextToken, R> ifText, Function<? super NodeToken, R> ifNodes) {
            return ifNodes.apply(this);
        }
    }

    /**
     * Same shape as the public static parse methods of the tokenize classes, so they can be passed
     * as method references.
     */
    @FunctionalInterface
    interface Parser {
        Token parse(String input, int position, Context context);
    }

    /**
     * The kinds of markup that {@link com.atlassian.adf.wiki.parser.tokenize.Keyword} recognises,
     * each with its parser. STRING is plain text and has no markup to parse.
     */
    public enum TokenType {
        /**
         * Plain text always yields one literal character through fallback.
         */
        STRING((input, position, context) -> fallback(input, position)),
        ADF_MACRO(CommonMacroParser::adfMacro),
        ANCHOR_MACRO(CommonMacroParser::anchorMacro),
        CODE_MACRO(CommonMacroParser::codeMacro),
        COLOR_MACRO(CommonMacroParser::colorMacro),
        NOFORMAT_MACRO(CommonMacroParser::noformatMacro),
        PANEL_MACRO(PanelMacroParser::parse),
        QUOTE_MACRO(CommonMacroParser::quoteMacro),
        LINK_TEXT(LinkTextParser::parse),
        LINK_FORMAT(LinkFormat::parse),
        HARD_BREAK(SymbolParser::hardBreak),
        FORCE_LINE_BREAK(ForceLineBreakParser::parse),
        MEDIA(MediaParser::parse),
        EMOJI(EmojiParser::parse),
        STRONG(SymbolParser::strong),
        EMPHASIS(SymbolParser::emphasis),
        CITATION(SymbolParser::citation),
        DELETED(SymbolParser::deleted),
        INSERTED(UnderlineParser::parse),
        SUBSCRIPT(SymbolParser::subscript),
        SUPERSCRIPT(SymbolParser::superscript),
        MONOSPACE(MonospaceParser::parse),
        DOUBLE_DASH_SYMBOL(SymbolParser::doubleDash),
        TRIPLE_DASH_SYMBOL(TripleDashSymbolParser::parse),
        QUADRUPLE_DASH_SYMBOL(SymbolParser::quadrupleDash),
        RULER(SymbolParser::ruler),
        LIST(ListParser::parse),
        TABLE(TableParser::parse),
        HEADING(HeadingParser::parse),
        QUOTE(QuoteParser::parse),
        ISSUE_KEY(IssueKeyParser::parse);

        /**
         * Fixed for each constant when it is created; every parse call is passed straight to it.
         */
        private final Parser parser;

        TokenType(Parser parser) {
            this.parser = parser;
        }

        public Token parse(String input, int position, Context context) {
            return parser.parse(input, position, context);
        }
    }
}
