/*
 * Models a single media item with a layout, an optional width, an optional caption, an optional
 * local id and marks, and converts it to and from a nested map form. There are two ways to build
 * one. The factory methods that take a Media build it directly. Partial.NeedsMedia collects the
 * layout and width first, and its media(...) call then builds the node. Width values go through
 * the nested Width class, which checks ranges and keeps each value with its optional type. toMap
 * and parse rely on Width.addToAttrMap and Width.parseWidth, so width attrs round-trip. copy()
 * serialises with toMap and parses the result, and the traversal helpers walk this node, its
 * media, then the caption's nodes.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.node.MediaException;
import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.mark.type.MediaSingleMark;
import com.atlassian.adf.model.node.type.BlockquoteContent;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;
import com.atlassian.annotations.Internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A mutable node: every setter changes this instance and returns it, so calls can be chained. The
 * constructor, layout(RichMedia.Layout) and media(Media) reject null with NullPointerException.
 */
public class MediaSingle extends AbstractMarkedNode<MediaSingle, MediaSingleMark>
        implements LocalIdOptional<MediaSingle>,
        BlockquoteContent,
        BodiedSyncBlockContent,
        DocContent,
        ExtensionFrameContent,
        LayoutColumnContent,
        ListItemContent,
        NestedExpandContent,
        NonNestableBlockContent,
        PanelContent,
        TableCellContent {
    /**
     * Binds the "mediaSingle" type name and this class to parse, which is how instances are
     * rebuilt from maps.
     */
    static final Factory<MediaSingle> FACTORY = new Factory<>("mediaSingle", MediaSingle.class, MediaSingle::parse);

    private RichMedia.Layout layout;
    /**
     * Starts as Width.UNSET, so toMap writes no width attrs until a width setter is given a
     * non-null value.
     */
    private Width width = Width.UNSET;
    private Media media;
    @Nullable private Caption caption;
    @Nullable private String localId;

    private MediaSingle(final RichMedia.Layout layout, final Media media) {
        this.layout = Objects.requireNonNull(layout, "layout");
        this.media = Objects.requireNonNull(media, "media");
    }

    /**
     * @see MediaSingle#mediaSingle(Media)
     * @see MediaSingle#mediaSingle(RichMedia.Layout, Media)
     * @see MediaSingle#mediaSingle(RichMedia.Layout)
     * @see MediaSingle#mediaSingle(String, Media)
     */
    public static Partial.NeedsMedia mediaSingle() {
        // With no argument the layout defaults to CENTER, the same default parse uses when the map
        // has no layout attr.
        return new Partial.NeedsMedia(RichMedia.Layout.CENTER);
    }

    /**
     * @see MediaSingle#mediaSingle(RichMedia.Layout)
     * @see MediaSingle#mediaSingle(String, Media)
     * @see MediaSingle#mediaSingle(RichMedia.Layout, Media)
     */
    public static MediaSingle mediaSingle(final Media media) {
        return new MediaSingle(RichMedia.Layout.CENTER, media);
    }

    public static Partial.NeedsMedia mediaSingle(final RichMedia.Layout layout) {
        return new Partial.NeedsMedia(layout);
    }

    public static MediaSingle mediaSingle(final String layout, final Media media) {
        // The layout name is resolved through RichMedia.Layout.PARSER, and the constructor then
        // checks the result for null.
        return new MediaSingle(RichMedia.Layout.PARSER.parse(layout), media);
    }

    public static MediaSingle mediaSingle(final RichMedia.Layout layout, final Media media) {
        return new MediaSingle(layout, media);
    }

    @Override
    public MediaSingle localId(@Nullable String localId) {
        // Not validated. Passing null clears the id, so toMap omits the localId attr.
        this.localId = localId;
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    public Optional<Number> width() {
        return width.width();
    }

    public Optional<WidthType> widthType() {
        return width.widthType();
    }

    /**
     * Set of the {@code width} attr of this {@code media} to a value without a type.
     *  <p>
     *      This support legacy situations and edge cases where the {@code widthType} specification is unknown,
     *      but it is still good practice to always define the {@code widthType}.
     *      Prefer using {@link MediaSingle#widthAsPercentage(Number)} or {@link MediaSingle#widthInPixels(Number)}.
     *  </p>
     * @param width the width of this {@code mediaSingle} to set
     * @return this {@code MediaSingle} with updated {@code widthType}
     */
    public MediaSingle width(@Nullable Number width) {
        // Passing null resets the width to Width.UNSET. An untyped width is checked as a
        // percentage, so it must lie between 0 and 100: 150 throws WidthMustBeValidPercentage.
        this.width = Width.width(width, null);
        return this;
    }

    public MediaSingle widthAsPercentage(@Nullable Number width) {
        // The value is compared as a double against 0 and 100 inclusive, so 100 is accepted and
        // 100.5 throws.
        this.width = Width.width(width, WidthType.PERCENTAGE);
        return this;
    }

    public MediaSingle widthInPixels(@Nullable Number width) {
        // The value is truncated to an int by intValue, so 320.7 is stored as 320. A negative
        // result throws WidthMustBeValidPixelCount.
        this.width = Width.width(width, WidthType.PIXEL);
        return this;
    }

    public Media media() {
        return media;
    }

    public MediaSingle media(Media media) {
        // Replaces the media in place. Any caption and marks stay as they are.
        this.media = Objects.requireNonNull(media, "media");
        return this;
    }

    public Optional<Caption> caption() {
        return Optional.ofNullable(caption);
    }

    public MediaSingle caption(@Nullable Caption caption) {
        this.caption = caption;
        return this;
    }

    public MediaSingle caption(final String captionContent) {
        // Every caption overload replaces the whole caption; none of them appends to an existing
        // one.
        this.caption = Caption.caption(captionContent);
        return this;
    }

    public MediaSingle caption(String... captionContent) {
        this.caption = Caption.caption(captionContent);
        return this;
    }

    public MediaSingle caption(CaptionContent captionContent) {
        this.caption = Caption.caption(captionContent);
        return this;
    }

    public MediaSingle caption(CaptionContent... captionContent) {
        this.caption = Caption.caption(captionContent);
        return this;
    }

    public MediaSingle caption(Iterable<? extends CaptionContent> captionContent) {
        this.caption = Caption.caption(captionContent);
        return this;
    }

    public MediaSingle caption(final Stream<? extends CaptionContent> captionContent) {
        this.caption = Caption.caption(captionContent);
        return this;
    }

    public RichMedia.Layout layout() {
        return layout;
    }

    public MediaSingle layout(final String layout) {
        // Resolved through RichMedia.Layout.PARSER. Unlike the enum overload, this one has no
        // explicit null check.
        this.layout = RichMedia.Layout.PARSER.parse(layout);
        return this;
    }

    public MediaSingle layout(final RichMedia.Layout layout) {
        this.layout = Objects.requireNonNull(layout, "layout");
        return this;
    }

    public MediaSingle wrapLeft() {
        // These shortcuts all delegate to layout(RichMedia.Layout), so they keep its null check
        // and chaining.
        return layout(RichMedia.Layout.WRAP_LEFT);
    }

    public MediaSingle center() {
        return layout(RichMedia.Layout.CENTER);
    }

    public MediaSingle wrapRight() {
        return layout(RichMedia.Layout.WRAP_RIGHT);
    }

    public MediaSingle wide() {
        return layout(RichMedia.Layout.WIDE);
    }

    public MediaSingle fullWidth() {
        return layout(RichMedia.Layout.FULL_WIDTH);
    }

    public MediaSingle alignStart() {
        return layout(RichMedia.Layout.ALIGN_START);
    }

    public MediaSingle alignEnd() {
        return layout(RichMedia.Layout.ALIGN_END);
    }

    @Override
    public MediaSingle copy() {
        // Deep copy made by a round trip through toMap and parse, so the copy is rebuilt from
        // scratch and passes the same validation as parsed input.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "mediaSingle";
    }

    @Override
    protected boolean markedNodeEquals(final MediaSingle other) {
        // Width is compared through Width.equals, which compares the numbers with
        // AbstractNode.numberEq rather than Number.equals.
        return layout == other.layout
                && media.equals(other.media)
                && width.equals(other.width)
                && Objects.equals(localId, other.localId)
                && Objects.equals(caption, other.caption);
    }

    @Override
    protected int markedNodeHashCode() {
        return Objects.hash(localId, layout, media, width, caption);
    }

    @Override
    protected void appendMarkedNodeFields(final AbstractNode.ToStringHelper buf) {
        buf.appendField("localId", localId);
        buf.appendField("layout", layout);
        buf.appendField("width", width);
        buf.appendField("media", media);
        buf.appendField("caption", caption);
    }

    @Override
    public void appendPlainText(StringBuilder sb) {
        // Plain text is the media's text followed directly by the caption's text, with no
        // separator added here.
        media.appendPlainText(sb);
        if (caption != null) {
            caption.appendPlainText(sb);
        }
    }

    @Override
    public Class<MediaSingleMark> markClass() {
        return MediaSingleMark.class;
    }

    @Override
    public MediaSingle mark(final MediaSingleMark mark) {
        // Unlike link(Link), this does not remove any existing mark before adding.
        marks.add(mark);
        return this;
    }

    public MediaSingle link(@Nullable Link link) {
        // The current link mark is removed first, so each call replaces the link, and null leaves
        // the node with no link mark.
        marks.remove(MarkKey.link());
        if (link != null) {
            marks.add(link);
        }
        return this;
    }

    public MediaSingle link(@Nullable String href) {
        // A null href clears the link instead of building a Link.
        return link(href != null ? Link.link(href) : null);
    }

    public Optional<Link> link() {
        return marks.get(MarkKey.link()).map(Link.class::cast);
    }

    @Override
    public Map<String, ?> toMap() {
        // The media map always comes first and the caption map second, when there is one. This
        // matches what parse reads: index 0 is the media, index 1 is the caption.
        final List<Map<String, ?>> content = new ArrayList<>(2);
        content.add(media.toMap());
        Optional.ofNullable(caption).map(Element::toMap).ifPresent(content::add);
        // Width attrs appear only when a width is set. The layout is always written as its string,
        // even for CENTER, so parsing the map back yields the same layout.
        return mapWithType().add("attrs",
                FieldMap.map()
                        .let(width::addToAttrMap)
                        .addIfPresent("localId", localId)
                        .addMapped("layout", layout, RichMedia.Layout::layout))
                .add("content", content)
                .let(marks::addToMap);
    }

    private static MediaSingle parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "mediaSingle");

        // A missing layout attr falls back to CENTER.
        final RichMedia.Layout layout = ParserSupport.<String>getAttr(map, "layout", String.class)
                .map(RichMedia.Layout.PARSER::parse)
                .orElse(RichMedia.Layout.CENTER);

        final List<Map<String, ?>> contentMaps = AbstractContentNode.getRequiredContentMaps(map);
        // The first content item is read as the required Media node, inside an AdfException frame
        // labelled "[0]".
        final Media media = AdfException.frame("[0]", () ->
                NodeParserSupport.getNodeOfType(Media.class, contentMaps.get(0), "mediaSingle"));

        final MediaSingle mediaSingle = new MediaSingle(layout, media);

        // Assigned after construction because the constructor takes only layout and media. Parsed
        // widths still pass the same range checks as the setters, because parseWidth ends in
        // Width.width.
        mediaSingle.width = Width.parseWidth(map);

        mediaSingle.parseMarks(map);

        final int count = contentMaps.size();
        // A second content item is read as the caption under frame "[1]". A third makes the node
        // invalid: three items throw TooManyContentItems(3) with backtrace "[2]". The caption is
        // parsed before that count check runs.
        if (count > 1) {
            AdfException.frame("[1]", () -> mediaSingle.caption(
                    NodeParserSupport.getNodeOfType(Caption.class, contentMaps.get(1), mediaSingle)));
            if (count > 2) {
                throw new MediaException.TooManyContentItems(count).backtrace("[2]");
            }
        }

        LocalIdOptional.parseLocalId(mediaSingle, map);

        return mediaSingle;
    }

    public Stream<Node> allNodes() {
        // The field is read into a local once, so the null check and the concat use the same
        // value.
        final Caption caption = this.caption;
        // Order is this node, then its media, then the caption's nodes when a caption is present.
        Stream<Node> stream = Stream.of(this, media);
        if (caption != null) {
            stream = Stream.concat(stream, caption.allNodes());
        }
        return stream;
    }

    public <T extends Node> Stream<T> allNodesOfType(Class<T> nodeClass) {
        // Filters allNodes by runtime class, so supertypes such as Node match every entry.
        return allNodes()
                .filter(nodeClass::isInstance)
                .map(nodeClass::cast);
    }

    public <T extends Node> List<T> allNodesOfTypeAsList(final Class<T> nodeClass) {
        return allNodesOfType(nodeClass).collect(Collectors.toList());
    }

    /**
     * Applies the transformer to the media, then to the caption, then lets the caption transform
     * its own descendants. Returns true only when the transformer gave null for the media; in that
     * case nothing is changed, including the caption.
     */
    @CheckReturnValue
    @Internal
    <T extends Node> boolean transformDescendantsInternal(final Class<T> targetNodeClass,
            final Function<? super T, ? extends T> transformer) {
        if (targetNodeClass.isInstance(this.media)) {
            final T result = transformer.apply(targetNodeClass.cast(this.media));
            if (result == null) {
                // the media is required and cannot be removed, which is reported to the caller
                return true;
            }
            // The transformer's result is stored in place of the media through Cast.unsafeCast.
            media = Cast.unsafeCast(result);
        }
        if (targetNodeClass.isInstance(this.caption)) {
            caption = Cast.unsafeCast(transformer.apply(targetNodeClass.cast(this.caption)));
        }
        // Runs on the caption as it stands after the step above, so a replacement caption also has
        // its descendants transformed.
        if (caption != null) {
            caption.transformDescendants(targetNodeClass, transformer);
        }
        return false;
    }

    public <T extends Node> List<ContentNode.MatchContainer<T>> findMatchingDescendants(
            final Class<T> nodeClass,
            final Predicate<? super T> predicate) {
        final AbstractContentNode.FindMatchingDescendants<T> visitor =
                new AbstractContentNode.FindMatchingDescendants<>(nodeClass, predicate);
        // The visitor is given this node and contentInternal(), which holds the media and then the
        // caption when present.
        visitor.accept(this, contentInternal());
        return visitor.result();
    }

    @Internal
    List<Node> contentInternal() {
        final Caption caption = this.caption;
        // List.of rejects null elements, so the caption is included only when it is set. The
        // result is unmodifiable, with one or two entries.
        return caption != null ? List.of(media, caption) : List.of(media);
    }

    /**
     * Each constant carries the string written to and read from the widthType attr, and PARSER
     * maps those strings back to constants.
     */
    public enum WidthType {
        PERCENTAGE("percentage"),
        PIXEL("pixel");

        static final EnumParser<WidthType> PARSER = new EnumParser<>(WidthType.class, WidthType::widthType);

        private final String widthType;

        WidthType(String widthType) {
            this.widthType = widthType;
        }

        public String widthType() {
            return widthType;
        }
    }

    /**
     * Width of a mediaSingle, given as a percentage, in pixels, or without a type; {@link #UNSET} when absent.
     */
    @Immutable
    static class Width {
        /**
         * Shared instance for no width, with both fields null. Width.width returns it for any null
         * width, whatever the type.
         */
        static final Width UNSET = new Width(null, null);
        @Nullable private final Number width;
        @Nullable private final WidthType widthType;

        private Width(@Nullable Number width, @Nullable WidthType widthType) {
            this.width = width;
            this.widthType = widthType;
        }

        /**
         * The type decides the check. PIXEL truncates to an int and rejects negatives, while
         * PERCENTAGE and a null type both require 0 to 100. For example, width(50, null) is kept
         * as 50 with no type, and width(250, null) throws WidthMustBeValidPercentage.
         */
        static Width width(final @Nullable Number width, final @Nullable WidthType widthType) {
            if (width == null) {
                return UNSET;
            }
            if (widthType == WidthType.PIXEL) {
                return new Width(validateWidthInPixels(width), WidthType.PIXEL);
            }
            validateWidthAsPercentage(width);
            return new Width(width, widthType);
        }

        private static int validateWidthInPixels(final Number width) {
            // For a Double, intValue truncates toward zero, so -0.5 becomes 0 and is accepted.
            final int widthInt = width.intValue();
            if (widthInt < 0) {
                throw new MediaException.WidthMustBeValidPixelCount(widthInt);
            }
            return widthInt;
        }

        private static void validateWidthAsPercentage(final Number width) {
            final double widthDouble = width.doubleValue();
            if (widthDouble < 0 || widthDouble > 100) {
                throw new MediaException.WidthMustBeValidPercentage(width);
            }
        }

        Optional<WidthType> widthType() {
            return Optional.ofNullable(widthType);
        }

        Optional<Number> width() {
            return Optional.ofNullable(width);
        }

        void addToAttrMap(final FieldMap attrs) {
            // An unset width writes nothing. widthType is added only when present, so an untyped
            // width is written as the width attr alone.
            if (width == null) {
                return;
            }
            attrs.add("width", width);
            attrs.addMappedIfPresent("widthType", widthType, WidthType::widthType);
        }

        static Width parseWidth(final Map<String, ?> map) {
            @Nullable final Number width = ParserSupport.<Number>getAttr(map, "width", Number.class).orElse(null);
            // With no width attr the result is UNSET, and any widthType attr is ignored.
            if (width == null) {
                return UNSET;
            }
            @Nullable final WidthType widthType = ParserSupport
                    .<String>getAttr(map, "widthType", String.class)
                    .map(WidthType.PARSER::parse)
                    .orElse(null);
            // The parsed values go through width(), so a stored percentage of 120 fails here just
            // as it would in the setter.
            return width(width, widthType);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Width other)) {
                return false;
            }
            // Both the number and the type must match, so 50 as PERCENTAGE differs from an untyped
            // 50. hashCode pairs numberEq with AbstractNode.numberHash.
            return AbstractNode.numberEq(width, other.width) && widthType == other.widthType;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(widthType) * 31 + AbstractNode.numberHash(width);
        }

        @Override
        public String toString() {
            // UNSET, and any other width whose value is null, prints as "UNSET".
            return width != null ? "Width{width=" + width + ", widthType=" + widthType + '}' : "UNSET";
        }
    }

    public interface Partial {
        /**
         * Holds the layout and width until media(...) supplies the one required field. Its setters
         * change this holder and return it.
         */
        class NeedsMedia {
            private RichMedia.Layout layout;
            private Width width = Width.UNSET;

            NeedsMedia(RichMedia.Layout layout) {
                this.layout = Objects.requireNonNull(layout, "layout");
            }

            public NeedsMedia layout(final String layout) {
                return layout(RichMedia.Layout.PARSER.parse(layout));
            }

            public NeedsMedia layout(final RichMedia.Layout layout) {
                this.layout = Objects.requireNonNull(layout, "layout");
                return this;
            }

            public NeedsMedia wrapLeft() {
                return layout(RichMedia.Layout.WRAP_LEFT);
            }

            public NeedsMedia center() {
                return layout(RichMedia.Layout.CENTER);
            }

            public NeedsMedia wrapRight() {
                return layout(RichMedia.Layout.WRAP_RIGHT);
            }

            public NeedsMedia wide() {
                return layout(RichMedia.Layout.WIDE);
            }

            public NeedsMedia fullWidth() {
                return layout(RichMedia.Layout.FULL_WIDTH);
            }

            public NeedsMedia alignStart() {
                return layout(RichMedia.Layout.ALIGN_START);
            }

            public NeedsMedia alignEnd() {
                return layout(RichMedia.Layout.ALIGN_END);
            }

            /**
             * Set of the {@code width} attr of this {@code media} to a value without a type.
             * <p>
             * This support legacy situations and edge cases where the {@code widthType} specification is unknown,
             * but it is still good practice to always define the {@code widthType}.
             * Prefer using {@link NeedsMedia#widthAsPercentage(Number)} or {@link NeedsMedia#widthInPixels(Number)}.
             * </p>
             * @param width the width of this {@code mediaSingle} to set
             * @return this {@code NeedsMedia} with updated {@code widthType}
             */
            @CheckReturnValue
            public NeedsMedia width(final @Nullable Number width) {
                // Passing null resets to UNSET. Untyped values are checked as percentages, as in
                // MediaSingle.width.
                this.width = Width.width(width, null);
                return this;
            }

            @CheckReturnValue
            public NeedsMedia widthAsPercentage(final @Nullable Number width) {
                this.width = Width.width(width, WidthType.PERCENTAGE);
                return this;
            }

            @CheckReturnValue
            public NeedsMedia widthInPixels(final @Nullable Number width) {
                this.width = Width.width(width, WidthType.PIXEL);
                return this;
            }

            @CheckReturnValue
            public MediaSingle media(final Media media) {
                // The media goes through the constructor's null check. The already-validated Width
                // is shared as is; it is marked @Immutable.
                MediaSingle mediaSingle = new MediaSingle(this.layout, media);
                mediaSingle.width = width;
                return mediaSingle;
            }
        }
    }
}
