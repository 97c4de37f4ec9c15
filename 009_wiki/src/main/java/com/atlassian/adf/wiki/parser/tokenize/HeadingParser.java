package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses {@code h1.} to {@code h6.} and the rest of the line into a heading. Block content on
 * the line, such as a panel, follows the heading.
 */
public class HeadingParser {
    /** Block tokens that the text of a heading does not start. */
    public static final List<Token.TokenType> IGNORE_TOKEN_TYPES = List.of(
        Token.TokenType.QUADRUPLE_DASH_SYMBOL,
        Token.TokenType.LIST,
        Token.TokenType.TABLE,
        Token.TokenType.RULER);

    private HeadingParser() {
    }

    public static Token parse(String input, int position, Context context) {
        int level = input.charAt(position + 1) - '0';
        int end = Keyword.findEndOfLine(input, position);
        List<Node> nodes = TextParser.textParser(input.substring(position + 3, end).trim(), context)
            .ignoreTokenTypes(IGNORE_TOKEN_TYPES)
            .parse();
        Heading heading = Heading.heading(level);
        List<Node> output = new ArrayList<>();
        output.add(heading);
        for (Node node : nodes) {
            if (node instanceof InlineContent inline && output.size() == 1) {
                heading.content(inline);
            } else {
                output.add(node);
            }
        }
        return new Token.NodeToken(end - position, output);
    }
}
