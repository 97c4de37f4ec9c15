/*
 * The bq. form trims the rest of its line and passes it to blockquote. blockquote parses that
 * text, groups inline runs into paragraphs with Normalize, and places the resulting blocks into
 * one new blockquote.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.BlockquoteContent;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses {@code bq.} and the rest of the line, and the {@code {quote}} macro's content, into a
 * blockquote. Content that a blockquote cannot hold follows it.
 */
public class QuoteParser {
    private QuoteParser() {
    }

    public static Token parse(String input, int position, Context context) {
        int end = Keyword.findEndOfLine(input, position);
        // position + 3 skips the three characters of "bq.".
        return new Token.NodeToken(end - position, blockquote(input.substring(position + 3, end).trim(), context));
    }

    static List<Node> blockquote(String content, Context context) {
        List<Node> output = new ArrayList<>();
        Blockquote quote = Blockquote.bq();
        output.add(quote);
        for (Node node : Normalize.normalizeNodes(TextParser.textParser(content, context).parse(), context)) {
            // output.size() == 1 holds only until a node lands outside the quote, so later nodes
            // follow it outside and the order is kept. For a paragraph, a non-quotable node and
            // then another paragraph, the quote holds only the first paragraph.
            if (node instanceof BlockquoteContent child && output.size() == 1) {
                quote.content(child);
            } else {
                output.add(node);
            }
        }
        // A quote with no content still gets an empty paragraph, as for "bq." followed by nothing.
        if (quote.isEmpty()) {
            quote.content(com.atlassian.adf.model.node.Paragraph.p());
        }
        return output;
    }
}
