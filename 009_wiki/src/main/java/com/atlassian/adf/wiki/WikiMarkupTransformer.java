package com.atlassian.adf.wiki;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.parser.JsonParser;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.encoder.Encoder;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.tokenize.Normalize;

import java.util.List;

/**
 * Turns wiki markup into a document and a document back into wiki markup, with one shared
 * {@link Context}.
 */
public class WikiMarkupTransformer {
    private final Context context;

    private WikiMarkupTransformer(Context context) {
        this.context = context;
    }

    /**
     * The JSON parser reads and writes the node JSON of {@code {adf}} macros.
     */
    public static WikiMarkupTransformer using(JsonParser jsonParser) {
        return new WikiMarkupTransformer(new Context(jsonParser));
    }

    public Context context() {
        return context;
    }

    public Doc parse(String wiki) {
        Doc doc = Doc.doc();
        add(doc, Normalize.normalizeNodes(TextParser.textParser(wiki, context).parse(), context));
        return doc;
    }

    /**
     * List items outside a list are unwrapped; any other node that a document cannot hold is
     * dropped.
     */
    private static void add(Doc doc, List<? extends Node> nodes) {
        for (Node node : nodes) {
            if (node instanceof DocContent content) {
                doc.content(content);
            } else if (node instanceof ListItem item) {
                add(doc, item.content());
            }
        }
    }

    public String encode(Doc doc) {
        return Encoder.encodeAdf(doc, context);
    }
}
