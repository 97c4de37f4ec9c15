/*
 * Models an inline media node that names a media-store item by required id plus collection, kind,
 * occurrence key, alt, size, localId and marks. Each setter returns this for chaining. toMap
 * always writes type, id and collection, and writes the rest only when set. parse requires id,
 * then fills the optional attrs, leaving the defaults in place when they are absent. copy goes
 * through toMap and parse. Equality, hash and toString cover every field.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.Border;
import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.mark.type.MediaInlineMark;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A media item from the media store, shown inline with the text.
 */
public class MediaInline extends AbstractMarkedNode<MediaInline, MediaInlineMark>
        implements LocalIdOptional<MediaInline>, InlineContent {

    static final Factory<MediaInline> FACTORY = new Factory<>("mediaInline", MediaInline.class, MediaInline::parse);

    /**
     * Never null: the constructor and the setter reject null.
     */
    private String id;
    /**
     * Defaults to the empty string and is always written, so a parsed node without a collection
     * attr writes collection "" on output.
     */
    private String collection = "";
    /**
     * Defaults to FILE, so a map without a type attr parses as a file and is written back with
     * type "file".
     */
    private Type type = Type.FILE;
    @Nullable private String occurrenceKey;
    @Nullable private String alt;
    @Nullable private Number width;
    @Nullable private Number height;
    @Nullable private String localId;

    private MediaInline(final String id) {
        this.id = Objects.requireNonNull(id, "id");
    }

    public static MediaInline mediaInline(final String id) {
        return new MediaInline(id);
    }

    public String id() {
        return id;
    }

    public MediaInline id(final String id) {
        this.id = Objects.requireNonNull(id, "id");
        return this;
    }

    public String collection() {
        return collection;
    }

    /**
     * A null collection is written as the empty string.
     */
    public MediaInline collection(@Nullable final String collection) {
        this.collection = collection != null ? collection : "";
        return this;
    }

    public Type type() {
        return type;
    }

    public MediaInline type(final Type type) {
        // Unlike the other optional fields, type cannot be cleared; null is rejected.
        this.type = Objects.requireNonNull(type, "type");
        return this;
    }

    public Optional<String> occurrenceKey() {
        return Optional.ofNullable(occurrenceKey);
    }

    public MediaInline occurrenceKey(@Nullable final String occurrenceKey) {
        this.occurrenceKey = occurrenceKey;
        return this;
    }

    public Optional<String> alt() {
        return Optional.ofNullable(alt);
    }

    public MediaInline alt(@Nullable final String alt) {
        this.alt = alt;
        return this;
    }

    public Optional<Number> width() {
        return Optional.ofNullable(width);
    }

    public MediaInline width(@Nullable final Number width) {
        this.width = width;
        return this;
    }

    public Optional<Number> height() {
        return Optional.ofNullable(height);
    }

    public MediaInline height(@Nullable final Number height) {
        this.height = height;
        return this;
    }

    public Optional<Border> border() {
        // Returns the first Border mark; the setter below keeps at most one.
        return marks(Border.class).findFirst().map(Border.class::cast);
    }

    /**
     * Replaces the border mark; null removes it.
     */
    public MediaInline border(@Nullable final Border border) {
        // Removing every Border before adding means repeated calls replace the border.
        marks.removeAll(Border.class);
        if (border != null) {
            marks.add(border);
        }
        return this;
    }

    public Optional<Link> linkMark() {
        return marks.get(MarkKey.link()).map(Link.class::cast);
    }

    /**
     * Replaces the link mark; null removes it.
     */
    public MediaInline linkMark(@Nullable final Link link) {
        // Removes by the link mark key before adding, so at most one link mark remains.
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
    public MediaInline localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public MediaInline copy() {
        // The copy is rebuilt from the map form, so it keeps only what toMap writes.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "mediaInline";
    }

    @Override
    public Class<MediaInlineMark> markClass() {
        return MediaInlineMark.class;
    }

    @Override
    protected boolean markedNodeEquals(final MediaInline other) {
        // Fields are compared one by one; width and height go through numberEq, and the hash below
        // uses numberHash to match.
        return type == other.type
                && id.equals(other.id)
                && collection.equals(other.collection)
                && Objects.equals(occurrenceKey, other.occurrenceKey)
                && Objects.equals(alt, other.alt)
                && numberEq(width, other.width)
                && numberEq(height, other.height)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int markedNodeHashCode() {
        // Combines the non-numeric fields in one hash, then mixes in width and height with
        // separate multipliers.
        return Objects.hash(type, id, collection, occurrenceKey, alt, localId) * 31
                + numberHash(width) * 7 + numberHash(height);
    }

    @Override
    protected void appendMarkedNodeFields(final ToStringHelper buf) {
        buf.appendField("type", type);
        buf.appendField("id", id);
        buf.appendField("collection", collection);
        buf.appendField("occurrenceKey", occurrenceKey);
        buf.appendField("alt", alt);
        buf.appendField("width", width);
        buf.appendField("height", height);
        buf.appendField("localId", localId);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Plain text is the alt text alone; without alt the node adds nothing.
        if (alt != null) {
            sb.append(alt);
        }
    }

    @Override
    public Map<String, ?> toMap() {
        // With defaults and id "a", attrs is {type: file, id: a, collection: ""}.
        return mapWithType()
                .add("attrs", FieldMap.map("type", type.type())
                        .add("id", id)
                        .add("collection", collection)
                        .addIfPresent("occurrenceKey", occurrenceKey)
                        .addIfPresent("alt", alt)
                        .addIfPresent("width", width)
                        .addIfPresent("height", height)
                        .addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    private static MediaInline parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "mediaInline");
        // A missing or non-string id throws; it is read first because the constructor needs it.
        final MediaInline media = mediaInline(ParserSupport.getAttrOrThrow(map, "id", String.class));
        // The type string goes through Type.PARSER; when the attr is absent, the default FILE
        // stays.
        ParserSupport.getAttr(map, "type", String.class).map(Type.PARSER::parse).ifPresent(media::type);
        ParserSupport.getAttr(map, "collection", String.class).ifPresent(media::collection);
        ParserSupport.getAttr(map, "occurrenceKey", String.class).ifPresent(media::occurrenceKey);
        ParserSupport.getAttr(map, "alt", String.class).ifPresent(media::alt);
        ParserSupport.getAttrNumber(map, "width").ifPresent(media::width);
        ParserSupport.getAttrNumber(map, "height").ifPresent(media::height);
        LocalIdOptional.parseLocalId(media, map);
        // Marks are read last, onto the finished node.
        return media.parseMarks(map);
    }

    public enum Type {
        FILE, LINK, IMAGE;

        /**
         * Keys the parser by type(), so it matches the lower-case strings that toMap writes.
         */
        static final EnumParser<Type> PARSER = new EnumParser<>(Type.class, Type::type);

        /**
         * The value of the type attr, such as "file".
         */
        public String type() {
            // LINK gives "link"; Locale.ROOT keeps the lower-casing the same whatever the default
            // locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
