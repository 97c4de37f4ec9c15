/*
 * Holds twelve rendering choices, one value from each nested enum, which the transformer reads
 * through the accessors. Only Builder.build creates instances, and it copies the builder's current
 * fields, so a built config never changes afterwards. There are two shared presets: the defaults,
 * which equal a fresh builder, and a detailed preset that overrides nine choices. Both builder()
 * and copy() seed a new Builder from an existing config, so callers can change a few fields and
 * build a separate instance without touching the source.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.annotations.ExperimentalApi;

import java.util.Objects;

/**
 * Immutable configuration for {@link PlainTextTransformer}.
 */
@ExperimentalApi
public final class PlainTextConfig {

    /**
     * Built from a fresh Builder, so every field takes the Builder's initializer value; builder()
     * later seeds new builders from this instance.
     */
    private static final PlainTextConfig DEFAULTS =
            new Builder()
                    .build();

    /**
     * Overrides nine of the twelve choices; mentions, links and syncBlocks keep their defaults of
     * UNKNOWN_WHEN_NAMELESS, TEXT_ONLY and PLACEHOLDER. It starts from the private no-arg Builder,
     * so it does not depend on DEFAULTS being initialized first.
     */
    private static final PlainTextConfig DETAILED_TEXT =
            new Builder()
                    .media(MediaStyle.ALT_TEXT_AND_ID)
                    .mediaGroups(MediaGroupStyle.COUNT_AND_ITEMS)
                    .extensions(ExtensionStyle.KEY_AND_CONTENT)
                    .cards(CardStyle.URL)
                    .blockquotes(BlockquoteStyle.SEPARATED)
                    .blankLines(BlankLineStyle.CONTENT_ONLY)
                    .expands(ExpandStyle.TITLE_AND_CONTENT)
                    .lists(ListStyle.INDENTED)
                    .unsupported(UnsupportedStyle.TEXT_ONLY)
                    .build();

    /**
     * Default UNKNOWN_WHEN_NAMELESS; neither preset changes it.
     */
    public enum MentionStyle {
        UNKNOWN_WHEN_NAMELESS,
        ID_WHEN_NAMELESS,
        NAME_AND_ID,
        ID_ONLY
    }

    /**
     * Default TEXT_ONLY; neither preset changes it.
     */
    public enum LinkStyle {
        TEXT_ONLY,
        TEXT_AND_URL
    }

    /**
     * Default PLACEHOLDER; the detailed preset picks ALT_TEXT_AND_ID.
     */
    public enum MediaStyle {
        PLACEHOLDER,
        ALT_TEXT_AND_ID,
        ALT_TEXT
    }

    /**
     * Default FOLLOW_MEDIA; the detailed preset picks COUNT_AND_ITEMS.
     */
    public enum MediaGroupStyle {
        FOLLOW_MEDIA,
        COUNT,
        ITEMS,
        COUNT_AND_ITEMS
    }

    /**
     * Default NODE_TYPE; the detailed preset picks KEY_AND_CONTENT.
     */
    public enum ExtensionStyle {
        NODE_TYPE,
        KEY_AND_CONTENT,
        TEXT_ONLY,
        PLACEHOLDER_ONLY,
        OMIT
    }

    /**
     * Default OMIT; the detailed preset picks URL.
     */
    public enum CardStyle {
        OMIT,
        URL,
        PLACEHOLDER
    }

    /**
     * Default CONCATENATED; the detailed preset picks SEPARATED.
     */
    public enum BlockquoteStyle {
        CONCATENATED,
        SEPARATED
    }

    /**
     * Default COLLAPSED; the detailed preset picks CONTENT_ONLY. The table encoder passes this
     * choice along when it writes cell content.
     */
    public enum BlankLineStyle {
        /** Remove blank editorial lines from the final text. */
        COLLAPSED,
        /** Account for blank editorial lines separating non-empty content blocks, not all supplied lines. */
        CONTENT_ONLY,
        /** Preserve blank editorial lines as represented in the final text. */
        AS_RENDERED
    }

    /**
     * Default CONTENT_ONLY; the detailed preset picks TITLE_AND_CONTENT.
     */
    public enum ExpandStyle {
        CONTENT_ONLY,
        TITLE_AND_CONTENT
    }

    /**
     * Default FLAT; the detailed preset picks INDENTED.
     */
    public enum ListStyle {
        FLAT,
        INDENTED
    }

    /**
     * Default NODE_TYPE; the detailed preset picks TEXT_ONLY. The transformer reads it when a node
     * is classified as unsupported.
     */
    public enum UnsupportedStyle {
        NODE_TYPE,
        TEXT_ONLY
    }

    /**
     * Default PLACEHOLDER; neither preset changes it.
     */
    public enum SyncBlockStyle {
        PLACEHOLDER,
        RESOURCE_ID
    }

    /**
     * None of these fields is ever null, because the Builder starts each one at a non-null
     * constant and every setter rejects null.
     */
    private final MentionStyle mentions;
    private final LinkStyle links;
    private final MediaStyle media;
    private final MediaGroupStyle mediaGroups;
    private final ExtensionStyle extensions;
    private final CardStyle cards;
    private final BlockquoteStyle blockquotes;
    private final BlankLineStyle blankLines;
    private final ExpandStyle expands;
    private final ListStyle lists;
    private final UnsupportedStyle unsupported;
    private final SyncBlockStyle syncBlocks;

    /**
     * Only Builder.build calls this; the enum values are copied, so later setter calls on the same
     * builder do not reach this instance.
     */
    private PlainTextConfig(Builder builder) {
        this.mentions = builder.mentions;
        this.links = builder.links;
        this.media = builder.media;
        this.mediaGroups = builder.mediaGroups;
        this.extensions = builder.extensions;
        this.cards = builder.cards;
        this.blockquotes = builder.blockquotes;
        this.blankLines = builder.blankLines;
        this.expands = builder.expands;
        this.lists = builder.lists;
        this.unsupported = builder.unsupported;
        this.syncBlocks = builder.syncBlocks;
    }

    /**
     * Returns the same shared instance on every call, so defaults() == defaults() holds.
     */
    public static PlainTextConfig defaults() {
        return DEFAULTS;
    }

    /**
     * Returns the same shared instance on every call, built once when the class loads.
     */
    public static PlainTextConfig detailedText() {
        return DETAILED_TEXT;
    }

    /**
     * Seeds from DEFAULTS, which holds the same values as a fresh Builder, so the result builds a
     * config equal to defaults() until a setter is called.
     */
    public static Builder builder() {
        return new Builder(DEFAULTS);
    }

    /**
     * Starts a builder from this config's values. For example,
     * defaults().copy().links(LinkStyle.TEXT_AND_URL).build() yields a new config that differs
     * only in links, and defaults() itself stays unchanged.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public MentionStyle mentions() {
        return mentions;
    }

    public LinkStyle links() {
        return links;
    }

    public MediaStyle media() {
        return media;
    }

    public MediaGroupStyle mediaGroups() {
        return mediaGroups;
    }

    public ExtensionStyle extensions() {
        return extensions;
    }

    public CardStyle cards() {
        return cards;
    }

    public BlockquoteStyle blockquotes() {
        return blockquotes;
    }

    public BlankLineStyle blankLines() {
        return blankLines;
    }

    public ExpandStyle expands() {
        return expands;
    }

    public ListStyle lists() {
        return lists;
    }

    public UnsupportedStyle unsupported() {
        return unsupported;
    }

    public SyncBlockStyle syncBlocks() {
        return syncBlocks;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all twelve fields by identity, which is the correct test for enum constants; a
        // null or non-config argument fails the instanceof check and yields false. Because the
        // class is final, the check stays symmetric.
        return o instanceof PlainTextConfig
                && mentions == ((PlainTextConfig) o).mentions
                && links == ((PlainTextConfig) o).links
                && media == ((PlainTextConfig) o).media
                && mediaGroups == ((PlainTextConfig) o).mediaGroups
                && extensions == ((PlainTextConfig) o).extensions
                && cards == ((PlainTextConfig) o).cards
                && blockquotes == ((PlainTextConfig) o).blockquotes
                && blankLines == ((PlainTextConfig) o).blankLines
                && expands == ((PlainTextConfig) o).expands
                && lists == ((PlainTextConfig) o).lists
                && unsupported == ((PlainTextConfig) o).unsupported
                && syncBlocks == ((PlainTextConfig) o).syncBlocks;
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal configs hash alike. Enum
        // hash codes are identity based, so this value can differ between JVM runs and should not
        // be persisted.
        return Objects.hash(mentions, links, media, mediaGroups, extensions, cards, blockquotes, blankLines, expands,
                lists, unsupported, syncBlocks);
    }

    @Override
    public String toString() {
        // For defaults() this gives PlainTextConfig[mentions=UNKNOWN_WHEN_NAMELESS,
        // links=TEXT_ONLY, ..., syncBlocks=PLACEHOLDER].
        return "PlainTextConfig[mentions=" + mentions
                + ", links=" + links
                + ", media=" + media
                + ", mediaGroups=" + mediaGroups
                + ", extensions=" + extensions
                + ", cards=" + cards
                + ", blockquotes=" + blockquotes
                + ", blankLines=" + blankLines
                + ", expands=" + expands
                + ", lists=" + lists
                + ", unsupported=" + unsupported
                + ", syncBlocks=" + syncBlocks + ']';
    }

    /**
     * A mutable, chainable builder: each setter replaces one field and returns the same builder.
     * build() may be called repeatedly, and each call gives a new, independent config.
     */
    public static final class Builder {
        /**
         * These initializers define the default values, and both DEFAULTS and builder() derive
         * from them, so changing one here changes what defaults() returns.
         */
        private MentionStyle mentions = MentionStyle.UNKNOWN_WHEN_NAMELESS;
        private LinkStyle links = LinkStyle.TEXT_ONLY;
        private MediaStyle media = MediaStyle.PLACEHOLDER;
        private MediaGroupStyle mediaGroups = MediaGroupStyle.FOLLOW_MEDIA;
        private ExtensionStyle extensions = ExtensionStyle.NODE_TYPE;
        private CardStyle cards = CardStyle.OMIT;
        private BlockquoteStyle blockquotes = BlockquoteStyle.CONCATENATED;
        private BlankLineStyle blankLines = BlankLineStyle.COLLAPSED;
        private ExpandStyle expands = ExpandStyle.CONTENT_ONLY;
        private ListStyle lists = ListStyle.FLAT;
        private UnsupportedStyle unsupported = UnsupportedStyle.NODE_TYPE;
        private SyncBlockStyle syncBlocks = SyncBlockStyle.PLACEHOLDER;

        /**
         * Private, so code outside this class must start from builder() or copy().
         */
        private Builder() {
        }

        /**
         * Copies every field of proto. A field added to the config must also be added here, in the
         * config constructor, and in equals, hashCode and toString.
         */
        private Builder(PlainTextConfig proto) {
            this.mentions = proto.mentions;
            this.links = proto.links;
            this.media = proto.media;
            this.mediaGroups = proto.mediaGroups;
            this.extensions = proto.extensions;
            this.cards = proto.cards;
            this.blockquotes = proto.blockquotes;
            this.blankLines = proto.blankLines;
            this.expands = proto.expands;
            this.lists = proto.lists;
            this.unsupported = proto.unsupported;
            this.syncBlocks = proto.syncBlocks;
        }

        public Builder mentions(MentionStyle mentions) {
            // Throws NullPointerException with the field name as its message. Every setter below
            // follows the same rule, which keeps built configs free of nulls.
            this.mentions = Objects.requireNonNull(mentions, "mentions");
            return this;
        }

        public Builder links(LinkStyle links) {
            this.links = Objects.requireNonNull(links, "links");
            return this;
        }

        public Builder media(MediaStyle media) {
            this.media = Objects.requireNonNull(media, "media");
            return this;
        }

        public Builder mediaGroups(MediaGroupStyle mediaGroups) {
            this.mediaGroups = Objects.requireNonNull(mediaGroups, "mediaGroups");
            return this;
        }

        public Builder extensions(ExtensionStyle extensions) {
            this.extensions = Objects.requireNonNull(extensions, "extensions");
            return this;
        }

        public Builder cards(CardStyle cards) {
            this.cards = Objects.requireNonNull(cards, "cards");
            return this;
        }

        public Builder blockquotes(BlockquoteStyle blockquotes) {
            this.blockquotes = Objects.requireNonNull(blockquotes, "blockquotes");
            return this;
        }

        public Builder blankLines(BlankLineStyle blankLines) {
            this.blankLines = Objects.requireNonNull(blankLines, "blankLines");
            return this;
        }

        public Builder expands(ExpandStyle expands) {
            this.expands = Objects.requireNonNull(expands, "expands");
            return this;
        }

        public Builder lists(ListStyle lists) {
            this.lists = Objects.requireNonNull(lists, "lists");
            return this;
        }

        public Builder unsupported(UnsupportedStyle unsupported) {
            this.unsupported = Objects.requireNonNull(unsupported, "unsupported");
            return this;
        }

        public Builder syncBlocks(SyncBlockStyle syncBlocks) {
            this.syncBlocks = Objects.requireNonNull(syncBlocks, "syncBlocks");
            return this;
        }

        public PlainTextConfig build() {
            return new PlainTextConfig(this);
        }
    }
}
