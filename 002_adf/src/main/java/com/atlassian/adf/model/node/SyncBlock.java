/*
 * Models a block that points at synced content through a required resource id, with an optional
 * local id and marks from the sync-block mark family. FACTORY ties the "syncBlock" type to parse.
 * parse checks the type, reads resourceId (failing when it is absent), then the local id, then the
 * marks. toMap writes those same attributes back, and copy is parse of toMap, so the two methods
 * must stay in step.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.SyncBlockMark;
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
 * A reference to a block synced from elsewhere, named by its resource id; its content lives with
 * the source.
 */
public class SyncBlock extends AbstractMarkedNode<SyncBlock, SyncBlockMark>
        implements LocalIdOptional<SyncBlock>, DocContent, LayoutColumnContent {

    static final Factory<SyncBlock> FACTORY = new Factory<>("syncBlock", SyncBlock.class, SyncBlock::parse);

    private String resourceId;
    @Nullable private String localId;

    private SyncBlock(final String resourceId) {
        // resourceId is never null, because both the constructor and the setter reject null;
        // markedNodeEquals and toMap rely on that.
        this.resourceId = Objects.requireNonNull(resourceId, "resourceId");
    }

    public static SyncBlock syncBlock(final String resourceId) {
        return new SyncBlock(resourceId);
    }

    public String resourceId() {
        return resourceId;
    }

    public SyncBlock resourceId(final String resourceId) {
        this.resourceId = Objects.requireNonNull(resourceId, "resourceId");
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public SyncBlock localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public SyncBlock copy() {
        // Builds a fresh node from the map form rather than copying fields, so any attribute that
        // toMap leaves out is lost in the copy.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "syncBlock";
    }

    @Override
    public Class<SyncBlockMark> markClass() {
        return SyncBlockMark.class;
    }

    @Override
    protected boolean markedNodeEquals(final SyncBlock other) {
        // resourceId can be compared directly because it cannot be null; localId may be null and
        // goes through Objects.equals.
        return resourceId.equals(other.resourceId) && Objects.equals(localId, other.localId);
    }

    @Override
    protected int markedNodeHashCode() {
        return Objects.hash(resourceId, localId);
    }

    @Override
    protected void appendMarkedNodeFields(final AbstractNode.ToStringHelper buf) {
        buf.appendField("resourceId", resourceId);
        buf.appendField("localId", localId);
    }

    /**
     * Appends nothing, since the node holds only a reference and not the synced text.
     */
    @Override
    public void appendPlainText(final StringBuilder sb) {
    }

    @Override
    public Map<String, ?> toMap() {
        // attrs is always written because resourceId is required, and localId is added only when
        // set; for example, syncBlock("r1") gives attrs {"resourceId": "r1"}.
        return mapWithType()
                .add("attrs", FieldMap.map("resourceId", resourceId).addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    private static SyncBlock parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "syncBlock");
        final SyncBlock syncBlock = syncBlock(ParserSupport.getAttrOrThrow(map, "resourceId", String.class));
        LocalIdOptional.parseLocalId(syncBlock, map);
        return syncBlock.parseMarks(map);
    }
}
