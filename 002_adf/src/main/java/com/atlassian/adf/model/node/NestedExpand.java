/*
 * Models an expand that sits inside another expand or a table cell. It holds required
 * NestedExpandContent, an optional title and local id, and ExpandMark marks. Builders change the
 * instance in place and return it. parse checks the type, then reads content, title, local id and
 * marks in that order, and copy() round-trips through toMap and parse. A parent that forbids marks
 * calls the package-private disableMarks, so only code in this package can apply that restriction.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.ExpandMark;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * An expand inside an expand or a table cell. It cannot hold another expand.
 */
public class NestedExpand extends AbstractMarkedContentNode<NestedExpand, NestedExpandContent, ExpandMark>
        implements LocalIdOptional<NestedExpand>, NonNestableBlockContent, TableCellContent {

    static final Factory<NestedExpand> FACTORY = new Factory<>("nestedExpand", NestedExpand.class, NestedExpand::parse);

    @Nullable private String title;
    @Nullable private String localId;

    private NestedExpand() {
    }

    public static NestedExpand nestedExpand(final NestedExpandContent... content) {
        return new NestedExpand().content(content);
    }

    public Optional<String> title() {
        return Optional.ofNullable(title);
    }

    public NestedExpand title(@Nullable final String title) {
        this.title = title;
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public NestedExpand localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<NestedExpandContent> contentClass() {
        return NestedExpandContent.class;
    }

    @Override
    public Class<ExpandMark> markClass() {
        return ExpandMark.class;
    }

    @Override
    public NestedExpand copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "nestedExpand";
    }

    @Override
    protected void contentNodeValidate() {
        // The varargs factory can be called with no arguments, so this check is what rejects an
        // expand that has no content.
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final NestedExpand other) {
        // Adds title and local id to the base comparison. The hash below mixes in the same two
        // fields, so equal nodes hash alike.
        return super.contentNodeEquals(other)
                && Objects.equals(title, other.title) && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        return super.contentNodeHashCode() * 31 + Objects.hash(title, localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("title", title);
        buf.appendField("localId", localId);
        super.appendContentNodeFields(buf);
    }

    @Override
    public Map<String, ?> toMap() {
        // attrs is always written, even as an empty map when neither title nor local id is set.
        // Marks are added last.
        return mapWithType()
                .let(this::addContent)
                .add("attrs", FieldMap.map().addIfPresent("title", title).addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    /**
     * Called when the node enters a parent that allows it no marks, such as a table cell.
     */
    void disableMarks(final ContentNode<?, ?> parent) {
        // The parent's element type becomes the reason text recorded with the disabled marks.
        marks.disable(parent.elementType());
    }

    private static NestedExpand parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "nestedExpand");
        // Content is parsed as required first. Title, local id and marks are then set on the same
        // instance.
        final NestedExpand expand = new NestedExpand().parseRequiredContent(map, NestedExpandContent.class);
        ParserSupport.getAttr(map, "title", String.class).ifPresent(expand::title);
        LocalIdOptional.parseLocalId(expand, map);
        return expand.parseMarks(map);
    }
}
