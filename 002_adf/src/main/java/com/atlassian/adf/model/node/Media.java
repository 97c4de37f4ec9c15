/*
 * Models a media node in three kinds, each a nested subclass. File and link media name an item by
 * id, collection and an optional occurrence key; external media names a url. Shared alt, size,
 * localId and marks live in the abstract base. fold lets a caller branch on the kind without
 * casts. toMap writes the kind as the type attr and asks the subclass for its source attrs. parse
 * switches on that type attr to build the right subclass before reading the shared attrs and the
 * marks. The Partial classes give a staged builder that asks for a kind, then an id.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.mark.Border;
import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.mark.type.MediaMark;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * A media item inside a mediaSingle or mediaGroup. A file or link media points at an item in the
 * media store by id and collection; an external media points at a URL.
 */
public abstract class Media extends AbstractMarkedNode<Media, MediaMark> implements LocalIdOptional<Media> {

    /**
     * One factory serves all three kinds; parse chooses the subclass from the type attr.
     */
    static final Factory<Media> FACTORY = new Factory<>("media", Media.class, Media::parse);

    @Nullable private String alt;
    @Nullable private Number width;
    @Nullable private Number height;
    @Nullable private String localId;

    /**
     * Package-private, so subclasses can only be declared in this package, such as the nested
     * kinds below.
     */
    Media() {
    }

    public static Partial.NeedsType media() {
        // Starts the staged builder: media().file().id("x") yields a FileMedia with the default
        // empty collection.
        return new Partial.NeedsType();
    }

    public static Partial.NeedsId<FileMedia> fileMedia() {
        return new Partial.NeedsId<>(FileMedia::new);
    }

    public static FileMedia fileMedia(final String id, final String collection) {
        // Passing a null collection is allowed; it is stored as the empty string.
        return new FileMedia(id).collection(collection);
    }

    public static ExternalMedia externalMedia(final String url) {
        return new ExternalMedia(url);
    }

    /**
     * Gives the result of the function that matches the kind of this media.
     */
    public abstract <T> T fold(Function<? super FileMedia, ? extends T> fileFn,
            Function<? super LinkMedia, ? extends T> linkFn,
            Function<? super ExternalMedia, ? extends T> externalFn);

    public Optional<FileMedia> file() {
        // For a FileMedia this gives Optional.of(itself). For link and external media it gives an
        // empty Optional.
        return fold(Optional::of, link -> Optional.empty(), external -> Optional.empty());
    }

    public boolean isExternal() {
        // True only for ExternalMedia; file and link media both give false.
        return fold(file -> false, link -> false, external -> true);
    }

    public Optional<String> alt() {
        return Optional.ofNullable(alt);
    }

    public Media alt(@Nullable final String alt) {
        this.alt = alt;
        return this;
    }

    public Optional<Number> width() {
        return Optional.ofNullable(width);
    }

    public Media width(@Nullable final Number width) {
        this.width = width;
        return this;
    }

    public Optional<Number> height() {
        return Optional.ofNullable(height);
    }

    public Media height(@Nullable final Number height) {
        this.height = height;
        return this;
    }

    /**
     * Sets both values in one call; a null in either clears that dimension.
     */
    public Media size(@Nullable final Number width, @Nullable final Number height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Optional<Border> border() {
        // Returns the first Border mark found; the border setter keeps at most one.
        return marks(Border.class).findFirst().map(Border.class::cast);
    }

    /**
     * Replaces the border mark; null removes it.
     */
    public Media border(@Nullable final Border border) {
        // Every Border mark is removed first, so a second call replaces the border rather than
        // adding one.
        marks.removeAll(Border.class);
        if (border != null) {
            marks.add(border);
        }
        return this;
    }

    public Optional<Link> linkMark() {
        // The link mark is looked up by its mark key, not by class.
        return marks.get(MarkKey.link()).map(Link.class::cast);
    }

    /**
     * Replaces the link mark; null removes it.
     */
    public Media linkMark(@Nullable final Link link) {
        // Removes by key before adding, so there is at most one link mark.
        marks.remove(MarkKey.link());
        if (link != null) {
            marks.add(link);
        }
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Media localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Media copy() {
        // Rebuilds the node from toMap through parse, which recreates the same subclass because
        // toMap writes the type attr.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "media";
    }

    @Override
    public Class<MediaMark> markClass() {
        return MediaMark.class;
    }

    /**
     * The value of the type attr: "file", "link" or "external".
     */
    abstract String mediaType();

    /**
     * Each kind writes its own source attrs here: id, collection and occurrenceKey for file or
     * link, url for external.
     */
    abstract void addSourceAttrs(FieldMap attrs);

    @Override
    protected boolean markedNodeEquals(final Media other) {
        return Objects.equals(alt, other.alt)
                && numberEq(width, other.width)
                && numberEq(height, other.height)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int markedNodeHashCode() {
        // Each width or height is hashed through numberHash, matching the numberEq used for
        // equality.
        return Objects.hash(alt, localId) * 31 + numberHash(width) * 7 + numberHash(height);
    }

    @Override
    protected void appendMarkedNodeFields(final ToStringHelper buf) {
        buf.appendField("alt", alt);
        buf.appendField("width", width);
        buf.appendField("height", height);
        buf.appendField("localId", localId);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Only alt contributes text. Media without alt adds nothing.
        if (alt != null) {
            sb.append(alt);
        }
    }

    @Override
    public Map<String, ?> toMap() {
        // The type attr is written first and the source attrs next, then the shared optional
        // attrs. An external media with url u and no other attrs gives attrs {type: external, url:
        // u}.
        final FieldMap attrs = FieldMap.map("type", mediaType());
        addSourceAttrs(attrs);
        return mapWithType()
                .add("attrs", attrs
                        .addIfPresent("alt", alt)
                        .addIfPresent("width", width)
                        .addIfPresent("height", height)
                        .addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    private static Media parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "media");
        // A missing or non-string type attr throws before any subclass is built.
        final String type = ParserSupport.getAttrOrThrow(map, "type", String.class);
        final Media media = switch (type) {
            // For file and link kinds, id is required, and parseIds fills in the optional
            // collection and occurrenceKey.
            case "file" -> FileOrLinkMedia.parseIds(new FileMedia(ParserSupport.getAttrOrThrow(map, "id", String.class)), map);
            case "link" -> FileOrLinkMedia.parseIds(new LinkMedia(ParserSupport.getAttrOrThrow(map, "id", String.class)), map);
            case "external" -> externalMedia(ParserSupport.getAttrOrThrow(map, "url", String.class));
            // Any other type value, such as "image", is rejected as an unsupported enum value.
            default -> throw new AdfException.UnsupportedEnumValue("type", type);
        };
        // Shared attrs are optional and set only when present, so unset ones stay null.
        ParserSupport.getAttr(map, "alt", String.class).ifPresent(media::alt);
        ParserSupport.getAttrNumber(map, "width").ifPresent(media::width);
        ParserSupport.getAttrNumber(map, "height").ifPresent(media::height);
        LocalIdOptional.parseLocalId(media, map);
        // Marks are read last, onto the finished subclass instance.
        return media.parseMarks(map);
    }

    /**
     * A media held in the media store, named by its id and collection.
     */
    public abstract static class FileOrLinkMedia<M extends FileOrLinkMedia<M>> extends Media {
        /**
         * Never null: the constructor and the setter both reject null.
         */
        private String id;
        /**
         * Defaults to the empty string, and toMap always writes it, so a media with no collection
         * still carries collection "".
         */
        private String collection = "";
        @Nullable private String occurrenceKey;

        FileOrLinkMedia(final String id) {
            this.id = Objects.requireNonNull(id, "id");
        }

        public String id() {
            return id;
        }

        /**
         * Returns M, not Media, so chained calls keep the concrete FileMedia or LinkMedia type.
         */
        public M id(final String id) {
            this.id = Objects.requireNonNull(id, "id");
            return thisMedia();
        }

        public String collection() {
            return collection;
        }

        /**
         * A null collection is written as the empty string.
         */
        public M collection(@Nullable final String collection) {
            this.collection = collection != null ? collection : "";
            return thisMedia();
        }

        public Optional<String> occurrenceKey() {
            return Optional.ofNullable(occurrenceKey);
        }

        public M occurrenceKey(@Nullable final String occurrenceKey) {
            this.occurrenceKey = occurrenceKey;
            return thisMedia();
        }

        @Override
        public M size(@Nullable final Number width, @Nullable final Number height) {
            // Narrows the return type so that size can be chained with the id and collection
            // setters.
            super.size(width, height);
            return thisMedia();
        }

        @SuppressWarnings("unchecked")
        private M thisMedia() {
            return (M) this;
        }

        static <M extends FileOrLinkMedia<M>> M parseIds(final M media, final Map<String, ?> map) {
            // Only the optional id-side attrs are read here; id itself is read by the caller
            // before the instance exists.
            ParserSupport.getAttr(map, "collection", String.class).ifPresent(media::collection);
            ParserSupport.getAttr(map, "occurrenceKey", String.class).ifPresent(media::occurrenceKey);
            return media;
        }

        @Override
        void addSourceAttrs(final FieldMap attrs) {
            // id and collection are always written, while occurrenceKey is written only when set.
            attrs.add("id", id).add("collection", collection).addIfPresent("occurrenceKey", occurrenceKey);
        }

        @Override
        protected boolean markedNodeEquals(final Media other) {
            final FileOrLinkMedia<?> that = (FileOrLinkMedia<?>) other;
            return super.markedNodeEquals(other)
                    && id.equals(that.id)
                    && collection.equals(that.collection)
                    && Objects.equals(occurrenceKey, that.occurrenceKey);
        }

        @Override
        protected int markedNodeHashCode() {
            // Extends the shared hash with the id fields, in step with the equality above.
            return super.markedNodeHashCode() * 31 + Objects.hash(id, collection, occurrenceKey);
        }

        @Override
        protected void appendMarkedNodeFields(final ToStringHelper buf) {
            buf.appendField("id", id);
            buf.appendField("collection", collection);
            buf.appendField("occurrenceKey", occurrenceKey);
            // The subclass fields are printed before the shared fields.
            super.appendMarkedNodeFields(buf);
        }
    }

    public static final class FileMedia extends FileOrLinkMedia<FileMedia> {
        FileMedia(final String id) {
            super(id);
        }

        @Override
        String mediaType() {
            return "file";
        }

        @Override
        public <T> T fold(final Function<? super FileMedia, ? extends T> fileFn,
                final Function<? super LinkMedia, ? extends T> linkFn,
                final Function<? super ExternalMedia, ? extends T> externalFn) {
            // Always takes the file branch, which is how file() and isExternal() tell the kinds
            // apart.
            return fileFn.apply(this);
        }
    }

    public static final class LinkMedia extends FileOrLinkMedia<LinkMedia> {
        LinkMedia(final String id) {
            super(id);
        }

        @Override
        String mediaType() {
            return "link";
        }

        @Override
        public <T> T fold(final Function<? super FileMedia, ? extends T> fileFn,
                final Function<? super LinkMedia, ? extends T> linkFn,
                final Function<? super ExternalMedia, ? extends T> externalFn) {
            // Always takes the link branch; LinkMedia is built by parse from a "link" type attr.
            return linkFn.apply(this);
        }
    }

    /**
     * A media shown from a URL outside the media store.
     */
    public static final class ExternalMedia extends Media {
        /**
         * Never null, and always written to attrs by addSourceAttrs.
         */
        private String url;

        ExternalMedia(final String url) {
            this.url = Objects.requireNonNull(url, "url");
        }

        public String url() {
            return url;
        }

        public ExternalMedia url(final String url) {
            this.url = Objects.requireNonNull(url, "url");
            return this;
        }

        @Override
        String mediaType() {
            return "external";
        }

        @Override
        void addSourceAttrs(final FieldMap attrs) {
            attrs.add("url", url);
        }

        @Override
        public <T> T fold(final Function<? super FileMedia, ? extends T> fileFn,
                final Function<? super LinkMedia, ? extends T> linkFn,
                final Function<? super ExternalMedia, ? extends T> externalFn) {
            return externalFn.apply(this);
        }

        @Override
        protected boolean markedNodeEquals(final Media other) {
            // The cast assumes that other is an ExternalMedia.
            return super.markedNodeEquals(other) && url.equals(((ExternalMedia) other).url);
        }

        @Override
        protected int markedNodeHashCode() {
            return super.markedNodeHashCode() * 31 + url.hashCode();
        }

        @Override
        protected void appendMarkedNodeFields(final ToStringHelper buf) {
            buf.appendField("url", url);
            super.appendMarkedNodeFields(buf);
        }
    }

    /**
     * Staged builder types that fix the order: choose a kind, then give an id, and only then get a
     * media.
     */
    public interface Partial {
        class NeedsType {
            NeedsType() {
            }

            public NeedsId<FileMedia> file() {
                return new NeedsId<>(FileMedia::new);
            }
        }

        class NeedsId<M extends FileOrLinkMedia<M>> {
            /**
             * The subclass constructor that receives the id; fileMedia() supplies FileMedia::new.
             */
            private final Function<String, M> constructor;

            NeedsId(final Function<String, M> constructor) {
                this.constructor = constructor;
            }

            public M id(final String id) {
                // A null id is rejected by the FileOrLinkMedia constructor.
                return constructor.apply(id);
            }
        }
    }
}
