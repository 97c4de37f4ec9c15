/*
 * Models the "expand" block, which holds non-nestable block content, an optional title and
 * localId, and marks. contentNodeValidate requires at least one child, and parse matches that by
 * using parseRequiredContent. toMap writes content with addContent rather than
 * addContentIfPresent, always adds an attrs entry into which title and localId go through
 * addIfPresent, and then adds marks. parse reads the same keys back, and copy chains toMap and
 * parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.ExpandMark;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A block that the reader can expand or collapse, with an optional title. It may hold nested
 * expands.
 */
public class Expand extends AbstractMarkedContentNode<Expand, NonNestableBlockContent, ExpandMark>
        implements LocalIdOptional<Expand>, BodiedSyncBlockContent, DocContent, LayoutColumnContent {

    static final Factory<Expand> FACTORY = new Factory<>("expand", Expand.class, Expand::parse);

    /**
     * Null means no title; title and localId are both optional.
     */
    @Nullable private String title;
    @Nullable private String localId;

    private Expand() {
    }

    public static Expand expand(final NonNestableBlockContent... content) {
        // With no arguments this yields an expand with no content, which requireNotEmpty rejects
        // when validation runs.
        return new Expand().content(content);
    }

    public Optional<String> title() {
        return Optional.ofNullable(title);
    }

    public Expand title(@Nullable final String title) {
        this.title = title;
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Expand localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<NonNestableBlockContent> contentClass() {
        return NonNestableBlockContent.class;
    }

    @Override
    public Class<ExpandMark> markClass() {
        return ExpandMark.class;
    }

    @Override
    public Expand copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "expand";
    }

    @Override
    protected void contentNodeValidate() {
        // An expand with no children is invalid.
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final Expand other) {
        return super.contentNodeEquals(other)
                && Objects.equals(title, other.title)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        // Example: a superclass hash of 5 gives 5 * 31 + Objects.hash(title, localId), so title or
        // localId alone changes the hash.
        return super.contentNodeHashCode() * 31 + Objects.hash(title, localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("title", title);
        buf.appendField("localId", localId);
        // Title and localId are written before the superclass fields in toString.
        super.appendContentNodeFields(buf);
    }

    @Override
    public Map<String, ?> toMap() {
        // Unlike CodeBlock, content is added unconditionally and an attrs entry is always added,
        // even when both of its fields are null.
        return mapWithType()
                .let(this::addContent)
                .add("attrs", FieldMap.map().addIfPresent("title", title).addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    private static Expand parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "expand");
        // Content is required here, unlike CodeBlock and Heading, so a map without content fails
        // to parse.
        final Expand expand = new Expand().parseRequiredContent(map, NonNestableBlockContent.class);
        ParserSupport.getAttr(map, "title", String.class).ifPresent(expand::title);
        LocalIdOptional.parseLocalId(expand, map);
        // Marks are read last, and parseMarks returns the node.
        return expand.parseMarks(map);
    }
}
