/*
 * Base for card nodes, each holding exactly one UrlOrData: either a URL or a data map, fixed at
 * construction. Equality, hashing, toString and the map form are all derived from that value
 * alone. parseUrlOrData reads the two attributes from a parsed map and rejects the case where both
 * are given and the case where neither is. Partial.NeedsUrlOrData is a builder step that wraps a
 * caller's input in the right variant and passes it to a subclass constructor. Because every check
 * happens during construction or parsing, validate has nothing left to do.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.ex.node.CardException;
import com.atlassian.adf.model.node.type.CardNode;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

abstract class AbstractCardNode<C extends AbstractCardNode<C>> extends AbstractNode implements CardNode {
    /**
     * Never null; it is the only state, so two cards of the same class are equal exactly when
     * these values are equal.
     */
    private final UrlOrData urlOrData;

    protected AbstractCardNode(UrlOrData urlOrData) {
        this.urlOrData = Objects.requireNonNull(urlOrData, "urlOrData");
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractCardNode<?> that = (AbstractCardNode<?>) o;
        return that.urlOrData.equals(urlOrData);
    }

    @Override
    public final int hashCode() {
        // The class hash is mixed in so that different card types holding the same URL usually
        // hash differently.
        return getClass().hashCode() * 31 + urlOrData.hashCode();
    }

    @Override
    public final Map<String, ?> toMap() {
        // Writes either {type, attrs: {url: text of the URL}} or {type, attrs: {data: copy of the
        // map}}, depending on which variant is held.
        return FieldMap.map("type", elementType(),
            "attrs", urlOrData().fold(
                url -> FieldMap.map("url", url.toString()),
                data -> FieldMap.map("data", FieldMap.map().addAll(data))
            )
        );
    }

    /**
     * Reads attrs.url and attrs.data. Both present throws UrlAndDataCannotBothBeSet, and neither
     * present throws UrlOrDataMustBeSet. The data map is cast without checking its key or value
     * types.
     */
    protected static UrlOrData parseUrlOrData(Map<String, ?> map) {
        String url = ParserSupport.getAttr(map, "url", String.class).orElse(null);
        Map<String, ?> data = Cast.unsafeCast(ParserSupport.getAttr(map, "data", Map.class).orElse(null));
        if (url != null) {
            if (data != null) {
                throw new CardException.UrlAndDataCannotBothBeSet();
            }
            return new UrlImpl(url);
        } else if (data != null) {
            return new DataImpl(data);
        } else {
            throw new CardException.UrlOrDataMustBeSet();
        }
    }

    @Override
    public final UrlOrData urlOrData() {
        return urlOrData;
    }

    /**
     * Nothing to check, because a card cannot exist without a valid UrlOrData.
     */
    @Override
    public void validate() {
        // all validation performed in constructor or parsing
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        // fold runs exactly one branch, so the output is SimpleName{url=...} or
        // SimpleName{data=...}.
        urlOrData.fold(
            url -> sb.append("url=").append(url),
            data -> sb.append("data=").append(data)
        );
        return sb.append('}').toString();
    }

    protected C self() {
        // Unchecked cast, which is correct only while C is the concrete subclass itself.
        return Cast.unsafeCast(this);
    }

    /**
     * URL variant: fold and accept call only the URL branch, url() is present and data() is empty.
     */
    private static class UrlImpl implements UrlOrData {
        private final URL url;

        private UrlImpl(String url) {
            this(ParserSupport.parseUrl(url, "url"));
        }

        private UrlImpl(URL url) {
            this.url = Objects.requireNonNull(url, "url");
        }

        @Override
        public <T> T fold(Function<? super URL, ? extends T> ifUrl, Function<? super Map<String, ?>, ? extends T> ifData) {
            return ifUrl.apply(url);
        }

        @Override
        public void accept(Consumer<? super URL> ifUrl, Consumer<? super Map<String, ?>> ifData) {
            ifUrl.accept(url);
        }

        @Override
        public Optional<URL> url() {
            return Optional.of(url);
        }

        @Override
        public Optional<Map<String, ?>> data() {
            return Optional.empty();
        }

        @Override
        public boolean equals(@Nullable Object o) {
            // Compares the external string forms instead of calling URL.equals, which can resolve
            // host names; as a result, URLs written differently count as different.
            return this == o || (o instanceof UrlImpl && ((UrlImpl) o).url.toExternalForm().equals(url.toExternalForm()));
        }

        @Override
        public int hashCode() {
            // Hashes the same string that equals compares, which keeps hashCode consistent with
            // equals.
            return getClass().hashCode() * 31 + url.toExternalForm().hashCode();
        }

        @Override
        public String toString() {
            return "UrlImpl{url=" + url + '}';
        }
    }

    /**
     * Data variant: fold and accept call only the data branch, url() is empty and data() is
     * present.
     */
    private static class DataImpl implements UrlOrData {
        private final Map<String, ?> data;

        DataImpl(Map<String, ?> data) {
            Objects.requireNonNull(data, "data");
            // Shallow copy that keeps the insertion order; later changes to the caller's map do
            // not reach this node, but nested values are still shared.
            this.data = new LinkedHashMap<>(data);
        }

        @Override
        public <T> T fold(Function<? super URL, ? extends T> ifUrl, Function<? super Map<String, ?>, ? extends T> ifData) {
            return ifData.apply(data);
        }

        @Override
        public void accept(Consumer<? super URL> ifUrl, Consumer<? super Map<String, ?>> ifData) {
            ifData.accept(data);
        }

        @Override
        public Optional<URL> url() {
            return Optional.empty();
        }

        @Override
        public Optional<Map<String, ?>> data() {
            return Optional.of(data);
        }

        @Override
        public boolean equals(Object o) {
            // Uses Map equality, so key order does not matter here, even though toMap and toString
            // keep it.
            return this == o || (o instanceof DataImpl && ((DataImpl) o).data.equals(data));
        }

        @Override
        public int hashCode() {
            return getClass().hashCode() * 31 + data.hashCode();
        }

        @Override
        public String toString() {
            return "DataImpl{data=" + data + '}';
        }
    }

    public interface Partial {
        /**
         * Builder stage that turns a URL or a data map into a node through the subclass
         * constructor it was given; each call builds a new node.
         */
        class NeedsUrlOrData<C extends AbstractCardNode<C>> {
            private final Function<UrlOrData, C> constructor;

            public NeedsUrlOrData(Function<UrlOrData, C> constructor) {
                this.constructor = constructor;
            }

            public C url(String url) {
                // The string is parsed first, so malformed input fails before the constructor
                // runs.
                return constructor.apply(new UrlImpl(ParserSupport.parseUrl(url, "url")));
            }

            public C url(URL url) {
                return constructor.apply(new UrlImpl(url));
            }

            public C data(Map<String, ?> data) {
                // A null map is rejected by DataImpl before the constructor is called.
                return constructor.apply(new DataImpl(data));
            }
        }
    }
}
