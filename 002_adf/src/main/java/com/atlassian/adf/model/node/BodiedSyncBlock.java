/*
 * Models a bodied sync block with a required resourceId, an optional localId, content of type
 * BodiedSyncBlockContent and marks of type BodiedSyncBlockMark. Its equals, hashCode and toString
 * hooks add the two ids to the marks that the base already contributes. toMap writes content, then
 * attrs, then marks; parse reads them back, so copy keeps all four parts. Empty content fails
 * validation.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.BodiedSyncBlockMark;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * The source of a synced block: its content, shared under its resource id.
 */
public class BodiedSyncBlock
        extends AbstractMarkedContentNode<BodiedSyncBlock, BodiedSyncBlockContent, BodiedSyncBlockMark>
        implements LocalIdOptional<BodiedSyncBlock>, DocContent, LayoutColumnContent {

    static final Factory<BodiedSyncBlock> FACTORY =
            new Factory<>("bodiedSyncBlock", BodiedSyncBlock.class, BodiedSyncBlock::parse);

    /**
     * Mutable but never null, because both the constructor and the setter reject null.
     */
    private String resourceId;
    @Nullable private String localId;

    private BodiedSyncBlock(final String resourceId) {
        this.resourceId = Objects.requireNonNull(resourceId, "resourceId");
    }

    public static BodiedSyncBlock bodiedSyncBlock(final String resourceId, final BodiedSyncBlockContent... content) {
        // With no content arguments the block is still created, but it fails validate until
        // content is added.
        return new BodiedSyncBlock(resourceId).content(content);
    }

    public String resourceId() {
        return resourceId;
    }

    public BodiedSyncBlock resourceId(final String resourceId) {
        this.resourceId = Objects.requireNonNull(resourceId, "resourceId");
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public BodiedSyncBlock localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<BodiedSyncBlockContent> contentClass() {
        return BodiedSyncBlockContent.class;
    }

    @Override
    public Class<BodiedSyncBlockMark> markClass() {
        return BodiedSyncBlockMark.class;
    }

    @Override
    public BodiedSyncBlock copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "bodiedSyncBlock";
    }

    @Override
    protected void contentNodeValidate() {
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final BodiedSyncBlock other) {
        // The super call keeps the marks in the comparison. Without it, blocks that differ only in
        // marks would be equal.
        return super.contentNodeEquals(other)
                && resourceId.equals(other.resourceId)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        // Example: a marks hash of m and an id hash of h give m*31+h.
        return super.contentNodeHashCode() * 31 + Objects.hash(resourceId, localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("resourceId", resourceId);
        buf.appendField("localId", localId);
        // The base appends the marks last, after the two ids.
        super.appendContentNodeFields(buf);
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType()
                .let(this::addContent)
                .add("attrs", FieldMap.map("resourceId", resourceId).addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    private static BodiedSyncBlock parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "bodiedSyncBlock");
        // resourceId is required and throws when missing, before any content is read.
        final BodiedSyncBlock block = new BodiedSyncBlock(ParserSupport.getAttrOrThrow(map, "resourceId", String.class))
                .parseRequiredContent(map, BodiedSyncBlockContent.class);
        // localId is read between content and marks. parseMarks returns the block itself, so the
        // result is the same node.
        LocalIdOptional.parseLocalId(block, map);
        return block.parseMarks(map);
    }
}
