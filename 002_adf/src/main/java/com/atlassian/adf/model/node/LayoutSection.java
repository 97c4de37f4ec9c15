/*
 * Models a layout section: a list of LayoutColumn children plus an optional localId and section
 * marks. It can stand directly in a document. Validation demands at least one column. toMap writes
 * the content, then attrs only when there is something to put in it, then the marks. parse reads
 * the required columns, then localId, then the marks, and copy reuses toMap and parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.LayoutSectionMark;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A section of the page laid out as columns side by side.
 */
public class LayoutSection extends AbstractMarkedContentNode<LayoutSection, LayoutColumn, LayoutSectionMark>
        implements LocalIdOptional<LayoutSection>, DocContent {

    static final Factory<LayoutSection> FACTORY =
            new Factory<>("layoutSection", LayoutSection.class, LayoutSection::parse);

    /**
     * The only attribute of a section. When it is null, toMap writes no attrs key at all.
     */
    @Nullable private String localId;

    private LayoutSection() {
    }

    public static LayoutSection layoutSection(final LayoutColumn... content) {
        return new LayoutSection().content(content);
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public LayoutSection localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<LayoutColumn> contentClass() {
        return LayoutColumn.class;
    }

    @Override
    public Class<LayoutSectionMark> markClass() {
        return LayoutSectionMark.class;
    }

    @Override
    public LayoutSection copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "layoutSection";
    }

    @Override
    protected void contentNodeValidate() {
        // A section with no columns fails validation.
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final LayoutSection other) {
        // Adds localId to the equality from the superclass, and the hash below mixes in localId
        // the same way, so the two stay consistent.
        return super.contentNodeEquals(other) && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        return super.contentNodeHashCode() * 31 + Objects.hashCode(localId);
    }

    @Override
    public Map<String, ?> toMap() {
        // attrs is built first so that its emptiness can decide whether the key is written. With
        // no localId the map has type and content only.
        final FieldMap attrs = FieldMap.map().addIfPresent("localId", localId);
        return mapWithType()
                .let(this::addContent)
                .addIf(!attrs.isEmpty(), "attrs", () -> attrs)
                .let(marks::addToMap);
    }

    private static LayoutSection parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "layoutSection");
        // Content is required and each child must be a LayoutColumn. localId and the marks are
        // read afterwards, onto the same instance.
        final LayoutSection section = new LayoutSection().parseRequiredContent(map, LayoutColumn.class);
        LocalIdOptional.parseLocalId(section, map);
        return section.parseMarks(map);
    }
}
