/*
 * Models the "inlineCard" node, whose state is one UrlOrData value held by AbstractCardNode. The
 * no-argument inlineCard() returns a Partial.NeedsUrlOrData step that builds the card with the
 * private constructor once a URL or data is supplied; the String and URL overloads take that step
 * by calling url. parse checks the type and builds from parseUrlOrData, and copy chains toMap and
 * parse. Plain text is the URL when there is one.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.net.URL;
import java.util.Map;

/**
 * A smart link shown inline with the text, given by a URL or a data map.
 */
public class InlineCard extends AbstractCardNode<InlineCard> implements CaptionContent, InlineContent {

    static final Factory<InlineCard> FACTORY = new Factory<>("inlineCard", InlineCard.class, InlineCard::parse);

    private InlineCard(final UrlOrData urlOrData) {
        super(urlOrData);
    }

    public static Partial.NeedsUrlOrData<InlineCard> inlineCard() {
        // The constructor reference lets the partial step create the card even though the
        // constructor is private.
        return new Partial.NeedsUrlOrData<>(InlineCard::new);
    }

    public static InlineCard inlineCard(final String url) {
        // Builds the card in one call by passing the string straight to the partial step's url.
        return inlineCard().url(url);
    }

    public static InlineCard inlineCard(final URL url) {
        return inlineCard().url(url);
    }

    @Override
    public InlineCard copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "inlineCard";
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // A card given by data with no URL adds nothing to the plain text.
        urlOrData().url().ifPresent(sb::append);
    }

    private static InlineCard parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "inlineCard");
        // Everything the card holds comes from parseUrlOrData.
        return new InlineCard(parseUrlOrData(map));
    }
}
