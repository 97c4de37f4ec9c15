/*
 * Models one column of a layout section: a required width, an optional localId and a list of
 * content nodes. Builders set the width and content. Validation demands at least one content node.
 * toMap writes the content and an attrs map that always holds the width. parse reverses toMap in
 * the order type check, width, required content, then localId. copy is built from toMap and parse,
 * so anything toMap leaves out is lost on copy.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * One column of a layoutSection; its width is a percentage of the section.
 */
public class LayoutColumn extends AbstractContentNode<LayoutColumn, LayoutColumnContent>
        implements LocalIdOptional<LayoutColumn> {

    static final Factory<LayoutColumn> FACTORY = new Factory<>("layoutColumn", LayoutColumn.class, LayoutColumn::parse);

    /**
     * Never null: both the constructor and the setter reject null. It stays a Number, so the width
     * is written back in the numeric form it was given or parsed in.
     */
    private Number width;
    @Nullable private String localId;

    private LayoutColumn(final Number width) {
        this.width = Objects.requireNonNull(width, "width");
    }

    public static LayoutColumn layoutColumn(final Number width, final LayoutColumnContent... content) {
        // Content nodes are added after the width is checked, so a null width fails before any
        // content is handled.
        return new LayoutColumn(width).content(content);
    }

    public Number width() {
        return width;
    }

    public LayoutColumn width(final Number width) {
        this.width = Objects.requireNonNull(width, "width");
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public LayoutColumn localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<LayoutColumnContent> contentClass() {
        return LayoutColumnContent.class;
    }

    @Override
    public LayoutColumn copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "layoutColumn";
    }

    @Override
    protected void contentNodeValidate() {
        // An empty column fails validation even though the builder accepts zero content arguments.
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final LayoutColumn other) {
        // Width is compared with numberEq and hashed with numberHash. The two must agree, so that
        // equal columns share a hash code.
        return numberEq(width, other.width) && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        return numberHash(width) * 31 + Objects.hashCode(localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("width", width);
        buf.appendField("localId", localId);
    }

    @Override
    public Map<String, ?> toMap() {
        // With width 50 and no localId, attrs is just {width: 50}. localId is added only when it
        // is set.
        return mapWithType()
                .let(this::addContent)
                .add("attrs", FieldMap.map("width", width).addIfPresent("localId", localId));
    }

    private static LayoutColumn parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "layoutColumn");
        // Throws if the width attr is missing or is not a number. Content is required here as
        // well.
        final LayoutColumn column = new LayoutColumn(ParserSupport.getAttrNumberOrThrow(map, "width"))
                .parseRequiredContent(map, LayoutColumnContent.class);
        LocalIdOptional.parseLocalId(column, map);
        return column;
    }
}
