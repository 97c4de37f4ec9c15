/*
 * Turns an HTML anchor into its parsed children, adding a Link mark only when the href parses to
 * an absolute URI. The children are parsed before the href is examined. An empty, relative or
 * unparseable href returns them unchanged. Otherwise decorateWithLink walks the nodes, marking
 * Text nodes and Marked nodes that accept a link. When nothing takes the mark, it appends the href
 * as linked text.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.Marked;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.ParserSupport;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jsoup.nodes.Element;

/**
 * Parser for the HTML {@code <a>} tag, which is processed into an ADF {@link Link} mark.
 */
class AnchorParser implements ElementParser {
    static final AnchorParser INSTANCE = new AnchorParser();

    private AnchorParser() { }

    @Override
    public Stream<? extends Node> parse(final HtmlParser htmlParser, final Element html) {
        final Stream<? extends Node> contents = htmlParser.parseChildren(html);
        final String url = html.attributes().get("href");

        // A missing href attribute reads as the empty string, so such an anchor produces no link.
        if (url.isEmpty()) {
            return contents;
        }

        try {
            final String cleaned = ParserSupport.cleanUri(url, "href");
            final URI parsed = new URI(cleaned);
            // A relative reference such as '/page' has no scheme, so its content stays unlinked.
            if (!parsed.isAbsolute()) {
                return contents;
            }

            // The mark keeps the href as written; the cleaned form is used only for the
            // absolute-URI check.
            Link link = Link.link(url);
            final String title = html.attributes().get("title");
            if (!title.isEmpty()) {
                link.title(title);
            }
            return decorateWithLink(link, contents);
        } catch (AdfException.InvalidURI | URISyntaxException ignore) {
            return contents;
        }
    }

    /**
     * Applies {@link Link} mark to HTML-parsed content.
     * <p>
     * The {@code href} of the link is added as linked text when no content could be linked.
     */
    private static Stream<? extends Node> decorateWithLink(final Link link, final Stream<? extends Node> nodes) {
        // A one-element array lets the lambda record success, because locals it captures must be
        // effectively final.
        boolean[] linked = {false};
        List<Node> list = new ArrayList<>();

        nodes.forEach(node -> {
            if (node instanceof Text) {
                Text text = (Text) node;
                // Each text node gets its own copy of the mark; markIfAllowed reports whether this
                // text accepted it.
                if (text.markIfAllowed(link.copy())) {
                    linked[0] = true;
                }
            } else if (node instanceof Marked) {
                Marked<?,?> marked = Cast.unsafeCast(node);
                if (marked.markClass().isInstance(link)) {
                    Marked<?, ? super Link> linkable = Cast.unsafeCast(marked);
                    // A link mark already on the node is kept, but the node still counts as
                    // linked.
                    if (linkable.mark(MarkKey.link()).isEmpty()) {
                        linkable.mark(link.copy());
                    }
                    linked[0] = true;
                }
            }
            list.add(node);
        });

        if (!linked[0]) {
            list.add(Text.text(link.href(), link));
        }

        return list.stream();
    }
}
