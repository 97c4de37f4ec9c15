/*
 * Models an embedded card block with a required layout and url, plus an optional original size,
 * display width and localId. A card is built either directly from a layout and a URL or URI, or in
 * stages through Partial: NeedsLayout picks the layout, then NeedsUrl takes the url and returns
 * the card. Fluent setters then change fields in place; width is range-checked, and the url
 * setters pass their argument through ParserSupport.cleanUri. toMap writes attrs with the layout
 * in string form and each optional value only when set, parse reads the same attrs back, and copy
 * is a round trip through both. Equality and hashing cover every field.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.ctx.Feature;
import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.ex.node.CardException;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Represents <a href="https://developer.atlassian.com/cloud/jira/platform/apis/document/nodes/embedCard/">embedCard</a>.
 */
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class EmbedCard
    extends AbstractNode
    implements LocalIdOptional<EmbedCard>,
               BodiedSyncBlockContent,
               DocContent,
               ExtensionFrameContent,
               LayoutColumnContent,
               NonNestableBlockContent,
               TableCellContent
{
    static final Factory<EmbedCard> FACTORY = new Factory<>("embedCard", EmbedCard.class, EmbedCard::parse);

    /**
     * Required: the constructor and the layout setters reject null.
     */
    private RichMedia.Layout layout;
    /**
     * Required; the constructor rejects null, and the url setters store what cleanUri returns.
     */
    private String url;
    /**
     * Null means unset; toMap then leaves the attribute out, and the getters wrap the value in
     * Optional.
     */
    private @Nullable Number originalWidth;
    private @Nullable Number originalHeight;
    private @Nullable Number width;

    /**
     * Optional, unlike DecisionList's required id; the setter accepts null, which clears it.
     */
    private @Nullable String localId;

    private EmbedCard(final RichMedia.Layout layout, final String url)
    {
        this.layout = Objects.requireNonNull(layout, "layout");
        this.url = Objects.requireNonNull(url, "url");
    }

    public static EmbedCard embedCard(final RichMedia.Layout layout, final URL url)
    {
        // Both arguments are checked before url.toString() runs, so a null reports its parameter
        // name; the URL's string form is then passed to cleanUri.
        Objects.requireNonNull(layout, "layout");
        Objects.requireNonNull(url, "url");
        String uri = url.toString();
        uri = ParserSupport.cleanUri(uri, "url");
        return new EmbedCard(layout, uri);
    }

    public static EmbedCard embedCard(final RichMedia.Layout layout, final URI url)
    {
        Objects.requireNonNull(layout, "layout");
        Objects.requireNonNull(url, "url");
        return new EmbedCard(layout, url.toString());
    }

    public static Partial.NeedsLayout embedCard()
    {
        return new Partial.NeedsLayout();
    }

    /**
     * The layout string is parsed at once, in the NeedsUrl constructor, by
     * RichMedia.Layout.PARSER.
     */
    public static Partial.NeedsUrl embedCard(final String layout)
    {
        return new Partial.NeedsUrl(layout);
    }

    public static Partial.NeedsUrl embedCard(final RichMedia.Layout layout)
    {
        return new Partial.NeedsUrl(layout);
    }

    @Override
    public EmbedCard localId(final @Nullable String localId)
    {
        this.localId = localId;
        return this;
    }

    /**
     * Returns a reference to this card within the document.
     */
    @Override
    public Optional<String> localId()
    {
        return Optional.ofNullable(localId);
    }

    /**
     * Returns the card's layout.
     */
    public RichMedia.Layout layout()
    {
        return layout;
    }

    public EmbedCard layout(final String layout)
    {
        // The string goes through RichMedia.Layout.PARSER and the result through the enum setter,
        // so that setter's null check still applies.
        return layout(RichMedia.Layout.PARSER.parse(layout));
    }

    public EmbedCard layout(final RichMedia.Layout layout)
    {
        this.layout = Objects.requireNonNull(layout, "layout");
        return this;
    }

    /**
     * Each shortcut setter below stores one fixed Layout constant.
     */
    public EmbedCard wide()
    {
        return layout(RichMedia.Layout.WIDE);
    }

    public EmbedCard fullWidth()
    {
        return layout(RichMedia.Layout.FULL_WIDTH);
    }

    public EmbedCard center()
    {
        return layout(RichMedia.Layout.CENTER);
    }

    public EmbedCard wrapRight()
    {
        return layout(RichMedia.Layout.WRAP_RIGHT);
    }

    public EmbedCard wrapLeft()
    {
        return layout(RichMedia.Layout.WRAP_LEFT);
    }

    public EmbedCard alignEnd()
    {
        return layout(RichMedia.Layout.ALIGN_END);
    }

    public EmbedCard alignStart()
    {
        return layout(RichMedia.Layout.ALIGN_START);
    }

    /**
     * Returns the card's url.
     */
    public String url()
    {
        return url;
    }

    public EmbedCard url(final String url)
    {
        // Each url setter stores whatever ParserSupport.cleanUri returns for its argument,
        // replacing the current url.
        this.url = ParserSupport.cleanUri(url, "url");
        return this;
    }

    public EmbedCard url(final URL url)
    {
        this.url = ParserSupport.cleanUri(url, "url");
        return this;
    }

    public EmbedCard url(final URI url)
    {
        this.url = ParserSupport.cleanUri(url, "url");
        return this;
    }

    /**
     * Sets the media's original width.
     */
    public EmbedCard originalWidth(final Number originalWidth)
    {
        // Unlike width, there is no range check here, and passing null clears the value.
        this.originalWidth = originalWidth;
        return this;
    }

    public Optional<Number> originalWidth()
    {
        return Optional.ofNullable(originalWidth);
    }

    /**
     * Sets the media's original height.
     */
    public EmbedCard originalHeight(final Number originalHeight)
    {
        this.originalHeight = originalHeight;
        return this;
    }

    public Optional<Number> originalHeight()
    {
        return Optional.ofNullable(originalHeight);
    }

    /**
     * Sets the media's width as a percentage between 0 and 100; {@code null} is ignored.
     */
    public EmbedCard width(final @Nullable Number width)
    {
        // Bounds are inclusive: 0 and 100 are stored, while -1 or 100.5 throw
        // CardException.InvalidWidth, and null leaves any earlier width in place. Comparing
        // doubleValue lets any Number type be checked, e.g. an Integer 50 or a Double 50.0.
        if (width != null)
        {
            final double widthDouble = width.doubleValue();
            if (widthDouble < 0 || widthDouble > 100)
            {
                throw new CardException.InvalidWidth(width);
            }
            this.width = width;
        }
        return this;
    }

    public Optional<Number> width()
    {
        return Optional.ofNullable(width);
    }

    public EmbedCard originalSize(final Number originalWidth, final Number originalHeight)
    {
        // Sets both values in turn; nothing checks how the two relate.
        return originalWidth(originalWidth)
            .originalHeight(originalHeight);
    }

    @Override
    public EmbedCard copy()
    {
        // The copy is built through toMap and parse, so its width passes the 0 to 100 check again.
        return parse(toMap());
    }

    @Override
    public String elementType()
    {
        return "embedCard";
    }

    @Override
    public boolean equals(@Nullable final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof EmbedCard other))
        {
            return false;
        }
        // The Number fields are compared with numberEq instead of equals, and hashCode uses
        // numberHash on the same fields so cards equal here hash alike.
        return layout == other.layout
            && url.equals(other.url)
            && numberEq(originalWidth, other.originalWidth)
            && numberEq(originalHeight, other.originalHeight)
            && numberEq(width, other.width)
            && Objects.equals(localId, other.localId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(layout, url, numberHash(originalWidth), numberHash(originalHeight), numberHash(width), localId);
    }

    @Override
    public String toString()
    {
        // Fields print in this fixed order, starting with localId.
        final ToStringHelper buf = new ToStringHelper(elementType());
        buf.appendField("localId", localId);
        buf.appendField("layout", layout);
        buf.appendField("url", url);
        buf.appendField("originalWidth", originalWidth);
        buf.appendField("originalHeight", originalHeight);
        buf.appendField("width", width);
        return buf.toString();
    }

    /**
     * Appends the card's url only when the corresponding feature is enabled.
     */
    @Override
    public void appendPlainText(StringBuilder sb)
    {
        Feature.ENABLE_BLOCK_EMBED_CARD_URLS_PLAINTEXT.ifEnabled(() ->
            sb.append(url));
    }

    @Override
    public void validate()
    {
        // no-op
    }

    @Override
    public Map<String, ?> toMap()
    {
        // The layout is written through RichMedia.Layout::layout rather than as the enum itself,
        // and parse reads it back with RichMedia.Layout.PARSER.
        return mapWithType()
            .add("attrs", FieldMap.map()
                .addMapped("layout", layout, RichMedia.Layout::layout)
                .add("url", url)
                .addIfPresent("originalWidth", originalWidth)
                .addIfPresent("originalHeight", originalHeight)
                .addIfPresent("width", width)
                .addIfPresent("localId", localId));
    }

    private static EmbedCard parse(final Map<String, ?> map)
    {
        ParserSupport.checkType(map, "embedCard");
        // Layout and url are required attrs read with getAttrOrThrow; the optional numbers then go
        // through the setters, so a stored width outside 0 to 100 makes parsing fail with
        // InvalidWidth.
        final RichMedia.Layout layout = RichMedia.Layout.PARSER.parse(ParserSupport.getAttrOrThrow(map, "layout", String.class));
        final String url = ParserSupport.getAttrOrThrow(map, "url", String.class);
        final EmbedCard embedCard = new EmbedCard(layout, url);
        ParserSupport.getAttrNumber(map, "originalWidth").ifPresent(embedCard::originalWidth);
        ParserSupport.getAttrNumber(map, "originalHeight").ifPresent(embedCard::originalHeight);
        ParserSupport.getAttrNumber(map, "width").ifPresent(embedCard::width);
        LocalIdOptional.parseLocalId(embedCard, map);
        return embedCard;
    }

    // @formatter:off
    public static interface Partial
    {
        /**
         * First stage of the staged builder: each method fixes a layout and returns the NeedsUrl
         * stage, so a card is built only once both layout and url are known.
         */
        static class NeedsLayout
        {
            NeedsLayout() {}

            public NeedsUrl layout(final String layout)             { return new NeedsUrl(layout); }
            public NeedsUrl layout(final RichMedia.Layout layout)   { return new NeedsUrl(layout); }
            public NeedsUrl wide()                                  { return new NeedsUrl(RichMedia.Layout.WIDE); }
            public NeedsUrl fullWidth()                             { return new NeedsUrl(RichMedia.Layout.FULL_WIDTH); }
            public NeedsUrl center()                                { return new NeedsUrl(RichMedia.Layout.CENTER); }
            public NeedsUrl wrapRight()                             { return new NeedsUrl(RichMedia.Layout.WRAP_RIGHT); }
            public NeedsUrl wrapLeft()                              { return new NeedsUrl(RichMedia.Layout.WRAP_LEFT); }
            public NeedsUrl alignEnd()                              { return new NeedsUrl(RichMedia.Layout.ALIGN_END); }
            public NeedsUrl alignStart()                            { return new NeedsUrl(RichMedia.Layout.ALIGN_START); }
        }
        static class NeedsUrl
        {
            private final RichMedia.Layout layout;

            /**
             * A string layout is parsed by RichMedia.Layout.PARSER and then null-checked by the
             * other constructor.
             */
            NeedsUrl(final String layout)               { this(RichMedia.Layout.PARSER.parse(layout)); }
            NeedsUrl(final RichMedia.Layout layout)     { this.layout = Objects.requireNonNull(layout, "layout"); }

            /**
             * The String form is cleaned with cleanUri; the URL form turns its argument into a
             * string and delegates to the String form, so it is cleaned too.
             */
            public EmbedCard url(final String url)      { return new EmbedCard(layout, ParserSupport.cleanUri(url, "url")); }
            public EmbedCard url(final URL url)         { return url(Objects.requireNonNull(url, "url").toString()); }
            public EmbedCard url(final URI url)         { return new EmbedCard(layout, Objects.requireNonNull(url, "url").toString()); }
        }
    }
    // @formatter:on
}
