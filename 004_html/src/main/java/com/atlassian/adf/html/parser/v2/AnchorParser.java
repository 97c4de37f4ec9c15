/*
 * Turns an anchor element into its parsed children, and adds a Link mark when the href is
 * non-empty and absolute after ParserSupport.cleanUri. A non-empty title attribute goes on the
 * mark. decorateWithLink then puts a copy of the mark on each text child that accepts it, and on
 * each marked node whose mark type admits a link.
 */
package com.atlassian.adf.html.parser.v2;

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

import org.jsoup.nodes.Element;

/**
 * Parser for the HTML {@code <a>} tag, which is processed into an ADF {@link Link} mark on its
 * content. Relative or invalid references leave the content unlinked.
 */
class AnchorParser implements ElementParser {
    static final AnchorParser ANCHOR = new AnchorParser();

    private AnchorParser() {}

    @Override
    public List<? extends Node> parse(final HtmlParser htmlParser, final Element html) {
        // Children are parsed before the href is checked, so every unlinked exit still returns
        // them with the anchor's style applied.
        final List<? extends Node> contents = htmlParser.parseChildrenWithStyle(html);
        final String url = html.attr("href");
        if (url.isEmpty()) {
            return contents;
        }
        try {
            if (!new URI(ParserSupport.cleanUri(url, "href")).isAbsolute()) {
                return contents;
            }
        } catch (AdfException.InvalidURI | URISyntaxException ignore) {
            return contents;
        }
        // The mark keeps the href as written, not the cleaned form used for the absoluteness
        // check.
        final Link link = Link.link(url);
        if (!html.attr("title").isEmpty()) {
            link.title(html.attr("title"));
        }
        return decorateWithLink(link, contents);
    }

    /**
     * Applies the link to the content; the href is added as linked text when nothing could be linked.
     */
    private static List<? extends Node> decorateWithLink(final Link link, final List<? extends Node> nodes) {
        boolean linked = false;
        // Text appended for an unlinked anchor lands after all original nodes, while the loop
        // reads the unchanged input list.
        final List<Node> list = new ArrayList<>(nodes);
        for (final Node node : nodes) {
            if (node instanceof Text text) {
                linked |= text.markIfAllowed(link.copy());
            } else if (node instanceof Marked<?, ?> marked && marked.markClass().isInstance(link)) {
                final Marked<?, ? super Link> linkable = Cast.unsafeCast(marked);
                // An existing link on a node is left in place, yet the node still counts as
                // linked, so no href text is appended for it.
                if (linkable.mark(MarkKey.link()).isEmpty()) {
                    linkable.mark(link.copy());
                }
                linked = true;
            }
        }
        if (!linked) {
            list.add(Text.text(link.href(), link));
        }
        return list;
    }
}
