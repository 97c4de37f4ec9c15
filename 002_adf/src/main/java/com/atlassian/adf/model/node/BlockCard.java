/*
 * Models a block card whose target is held in one of three CardAttributes variants: a URL, a free
 * data map, or a Datasource. The variant is chosen when the card is built or parsed and is fixed
 * afterwards; only localId can change. toMap and appendPlainText pick their output through fold
 * instead of type checks. copy round-trips through toMap and parse, which rebuilds the variant
 * with fresh top-level maps. Building starts at Partial.NeedsAttributes, so no card exists without
 * attributes.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.ex.node.CardException;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * A smart link shown as a card block, given by a URL, a data map or a datasource.
 */
public class BlockCard extends AbstractNode
        implements LocalIdOptional<BlockCard>, BodiedSyncBlockContent, DocContent, ExtensionFrameContent,
        LayoutColumnContent, NonNestableBlockContent, TableCellContent {

    /**
     * Links the "blockCard" type name to this class and to parse.
     */
    static final Factory<BlockCard> FACTORY = new Factory<>("blockCard", BlockCard.class, BlockCard::parse);

    private final CardAttributes cardAttributes;
    /**
     * The only mutable state; it takes part in equals, hashCode and toMap.
     */
    @Nullable private String localId;

    private BlockCard(final CardAttributes cardAttributes) {
        this.cardAttributes = Objects.requireNonNull(cardAttributes, "cardAttributes");
    }

    /**
     * Returns a step that can produce a card only by supplying a url or a data map.
     */
    public static Partial.NeedsAttributes blockCard() {
        return new Partial.NeedsAttributes();
    }

    public static BlockCard blockCard(final String url) {
        return blockCard().url(url);
    }

    public CardAttributes cardAttributes() {
        return cardAttributes;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public BlockCard localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public BlockCard copy() {
        // Copies by serialising and parsing back, so the copy's data or datasource maps are new
        // ones built by parse rather than shared.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "blockCard";
    }

    @Override
    public void validate() {
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // A URL card appends its URL, a data card appends nothing, and a datasource appends its
        // url or nothing.
        sb.append(cardAttributes.<String>fold(url -> url, data -> "", datasource -> datasource.url().orElse("")));
    }

    @Override
    public Map<String, ?> toMap() {
        // Example: a datasource with id "d" and a url gives attrs holding that url plus a
        // "datasource" map of id, parameters and views.
        final FieldMap attrs = cardAttributes.fold(
                url -> FieldMap.map("url", url),
                data -> FieldMap.map("data", FieldMap.map().addAll(data)),
                datasource -> FieldMap.map()
                        .addIfPresent("url", datasource.url)
                        .add("datasource", FieldMap.map("id", datasource.id)
                                .add("parameters", datasource.parameters)
                                .add("views", datasource.views)));
        // localId is added to the same attrs map, and only when it is set.
        return mapWithType().add("attrs", attrs.addIfPresent("localId", localId));
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        // Equal only when both the variant and localId match; the variants compare by record
        // equality or Datasource.equals.
        return this == o || (o instanceof BlockCard other
                && cardAttributes.equals(other.cardAttributes) && Objects.equals(localId, other.localId));
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardAttributes, localId);
    }

    @Override
    public String toString() {
        final ToStringHelper buf = new ToStringHelper(elementType());
        buf.appendField("cardAttributes", cardAttributes);
        buf.appendField("localId", localId);
        return buf.toString();
    }

    /**
     * Exactly one of "url", "data" and "datasource" decides the card; a datasource may carry a url
     * beside it.
     */
    private static BlockCard parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "blockCard");
        final String url = ParserSupport.getAttr(map, "url", String.class).orElse(null);
        final Map<String, ?> data = Cast.unsafeCast(ParserSupport.getAttr(map, "data", Map.class).orElse(null));
        final Map<String, ?> datasource =
                Cast.unsafeCast(ParserSupport.getAttr(map, "datasource", Map.class).orElse(null));
        final BlockCard card;
        // Datasource is checked first, so a url beside it becomes the datasource's url instead of
        // making a URL card. Data together with either a datasource or a url throws.
        if (datasource != null) {
            if (data != null) {
                throw new CardException.UrlAndDataCannotBothBeSet();
            }
            // id, parameters and views are each fetched with getOrThrow from the nested datasource
            // map.
            card = new BlockCard(new Datasource(
                    ParserSupport.<String>getOrThrow(datasource, "id"),
                    ParserSupport.<Map<String, ?>>getOrThrow(datasource, "parameters"),
                    ParserSupport.<List<?>>getOrThrow(datasource, "views"),
                    url));
        } else if (url != null) {
            if (data != null) {
                throw new CardException.UrlAndDataCannotBothBeSet();
            }
            // A URL card goes through blockCard(url), so the same URL parsing applies as when
            // building in code.
            card = blockCard(url);
        } else if (data != null) {
            card = blockCard().data(data);
        } else {
            // Reached when the map has none of the three attributes.
            throw new CardException.UrlOrDataMustBeSet();
        }
        // localId is read after the branch, so it applies to whichever variant was chosen.
        LocalIdOptional.parseLocalId(card, map);
        return card;
    }

    /**
     * The url, data or datasource of a block card.
     */
    public interface CardAttributes {
        <T> T fold(Function<? super String, ? extends T> urlFn,
                Function<? super Map<String, ?>, ? extends T> dataFn,
                Function<? super Datasource, ? extends T> datasourceFn);
    }

    /**
     * As a record it gets value equality, so two URL cards with the same text are equal.
     */
    private record UrlAttribute(String url) implements CardAttributes {
        @Override
        public <T> T fold(Function<? super String, ? extends T> urlFn,
                Function<? super Map<String, ?>, ? extends T> dataFn,
                Function<? super Datasource, ? extends T> datasourceFn) {
            return urlFn.apply(url);
        }
    }

    private record DataAttribute(Map<String, ?> data) implements CardAttributes {
        @Override
        public <T> T fold(Function<? super String, ? extends T> urlFn,
                Function<? super Map<String, ?>, ? extends T> dataFn,
                Function<? super Datasource, ? extends T> datasourceFn) {
            return dataFn.apply(data);
        }
    }

    /**
     * A datasource shows the results of a query (id and parameters) in the given views.
     */
    public static final class Datasource implements CardAttributes {
        private final String id;
        private final Map<String, ?> parameters;
        private final List<?> views;
        @Nullable private final String url;

        Datasource(final String id, final Map<String, ?> parameters, final List<?> views, @Nullable final String url) {
            this.id = Objects.requireNonNull(id, "id");
            // parameters is copied into a new LinkedHashMap, which keeps insertion order. views
            // goes through List.copyOf, which makes an unmodifiable list and throws on null
            // elements.
            this.parameters = new LinkedHashMap<>(parameters);
            this.views = List.copyOf(views);
            this.url = url;
        }

        public String id() {
            return id;
        }

        public Map<String, ?> parameters() {
            return parameters;
        }

        public List<?> views() {
            return views;
        }

        public Optional<String> url() {
            return Optional.ofNullable(url);
        }

        @Override
        public <T> T fold(Function<? super String, ? extends T> urlFn,
                Function<? super Map<String, ?>, ? extends T> dataFn,
                Function<? super Datasource, ? extends T> datasourceFn) {
            // Always takes the datasource branch and passes itself, so the caller sees id,
            // parameters, views and url together.
            return datasourceFn.apply(this);
        }

        @Override
        public boolean equals(@Nullable final Object o) {
            return this == o || (o instanceof Datasource other && id.equals(other.id)
                    && parameters.equals(other.parameters) && views.equals(other.views)
                    && Objects.equals(url, other.url));
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, parameters, views, url);
        }

        @Override
        public String toString() {
            return "Datasource{id=" + id + ", parameters=" + parameters + ", views=" + views + ", url=" + url + '}';
        }
    }

    public interface Partial {
        class NeedsAttributes {
            NeedsAttributes() {
            }

            public BlockCard url(final String url) {
                // The URL is run through parseUrl, and the card stores the string form of the
                // parsed result rather than the raw input.
                return new BlockCard(new UrlAttribute(ParserSupport.parseUrl(url, "url").toString()));
            }

            public BlockCard data(final Map<String, ?> data) {
                // Copies the map, so the caller changing the original later does not alter the
                // card.
                return new BlockCard(new DataAttribute(new LinkedHashMap<>(data)));
            }
        }
    }
}
