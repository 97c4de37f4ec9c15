/*
 * Models a "heading" node with a level from 1 to 6, inline content, an optional localId and marks.
 * The constructor and level(int) both pass through validateLevel, so an instance never holds a
 * level outside that range. toMap writes content when present, then marks, then an attrs map that
 * always has the level and adds localId through addIfPresent. parse requires an integer level,
 * then reads optional inline content, marks and localId, so a copy made through toMap and parse
 * keeps all of them.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.HeadingMark;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.PanelContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A heading of level 1 (largest) to 6 (smallest) holding inline content.
 */
public class Heading extends AbstractMarkedContentNode<Heading, InlineContent, HeadingMark>
        implements LocalIdOptional<Heading>, BodiedSyncBlockContent, DocContent, ExtensionFrameContent,
        LayoutColumnContent, NestedExpandContent, NonNestableBlockContent, PanelContent, TableCellContent {

    static final Factory<Heading> FACTORY = new Factory<>("heading", Heading.class, Heading::parse);

    /**
     * Always 1 to 6; every write goes through validateLevel.
     */
    private int level;
    /**
     * Null means no local id.
     */
    @Nullable private String localId;

    private Heading(final int level) {
        this.level = validateLevel(level);
    }

    public static Heading heading(final int level) {
        return new Heading(level);
    }

    public static Heading heading(final int level, final String content) {
        // The level is checked before the text is wrapped in one Text node.
        return heading(level).content(content);
    }

    public Heading content(final String content) {
        return content(Text.text(content));
    }

    public int level() {
        return level;
    }

    public Heading level(final int level) {
        // An out-of-range level throws here and leaves the old level in place.
        this.level = validateLevel(level);
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Heading localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<InlineContent> contentClass() {
        return InlineContent.class;
    }

    @Override
    public Class<HeadingMark> markClass() {
        return HeadingMark.class;
    }

    @Override
    public Heading copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "heading";
    }

    @Override
    public Map<String, ?> toMap() {
        // The level is always written, matching the required level attr in parse.
        return mapWithType()
                .let(this::addContentIfPresent)
                .let(marks::addToMap)
                .add("attrs", FieldMap.map("level", level).addIfPresent("localId", localId));
    }

    @Override
    protected boolean contentNodeEquals(final Heading other) {
        // Adds level and localId to what the superclass compares.
        return super.contentNodeEquals(other) && level == other.level && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        // Example: a superclass hash of 3 gives 3 * 31 + Objects.hash(level, localId).
        return super.contentNodeHashCode() * 31 + Objects.hash(level, localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("level", level);
        buf.appendField("localId", localId);
        super.appendContentNodeFields(buf);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Plain text comes only from the inline content; the level adds nothing.
        appendPlainTextInlineContent(sb);
    }

    private static int validateLevel(final int level) {
        // Example: 0 and 7 throw IllegalArgumentException, while 1 and 6 are returned as given.
        if (level < 1 || level > 6) {
            throw new IllegalArgumentException("heading level must be from 1 to 6: " + level);
        }
        return level;
    }

    private static Heading parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "heading");
        // A missing level throws in getAttrIntOrThrow, and an out-of-range one throws in
        // validateLevel through heading(int), before any content is read.
        final Heading heading = heading(ParserSupport.getAttrIntOrThrow(map, "level"))
                .parseOptionalContent(map, InlineContent.class)
                .parseMarks(map);
        // localId is read after content and marks.
        LocalIdOptional.parseLocalId(heading, map);
        return heading;
    }
}
