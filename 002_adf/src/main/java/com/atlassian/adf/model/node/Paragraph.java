/*
 * Models a paragraph that holds optional inline content, ParagraphMark marks and an optional local
 * id. Every p(...) factory starts from an empty paragraph, and string arguments are converted to
 * text nodes before they become content. Content is optional in both directions: parse accepts a
 * map without it, and toMap leaves it out when there is none. A parent that forbids indentation
 * calls disableIndentation, which adds a mark rule for this instance only.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.Indentation;
import com.atlassian.adf.model.mark.type.ParagraphMark;
import com.atlassian.adf.model.node.type.BlockTaskItemContent;
import com.atlassian.adf.model.node.type.BlockquoteContent;
import com.atlassian.adf.model.node.type.BodiedRuleContent;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.ListItemContent;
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
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * A paragraph: a block of inline content, optionally aligned or indented by its marks.
 */
public class Paragraph extends AbstractMarkedContentNode<Paragraph, InlineContent, ParagraphMark>
        implements LocalIdOptional<Paragraph>, BlockTaskItemContent, BlockquoteContent, BodiedRuleContent,
        BodiedSyncBlockContent, DocContent, ExtensionFrameContent, LayoutColumnContent, ListItemContent,
        NestedExpandContent, NonNestableBlockContent, PanelContent, TableCellContent {

    static final Factory<Paragraph> FACTORY = new Factory<>("paragraph", Paragraph.class, Paragraph::parse);

    /**
     * When this is null, attrs is left out of the serialized map.
     */
    @Nullable private String localId;

    private Paragraph() {
    }

    public static Paragraph p() {
        return new Paragraph();
    }

    public static Paragraph p(final String content) {
        return p().content(content);
    }

    /**
     * Strings are handed to Text.text rather than added as content directly.
     */
    public static Paragraph p(final String... content) {
        return p().content(content);
    }

    public static Paragraph p(final InlineContent content) {
        return p().content(content);
    }

    public static Paragraph p(final InlineContent... content) {
        return p().content(content);
    }

    public static Paragraph p(final Iterable<? extends InlineContent> content) {
        return p().content(content);
    }

    public static Paragraph p(final Stream<? extends InlineContent> content) {
        return p().content(content);
    }

    /**
     * Converts the string with Text.text and passes the result to the InlineContent overload.
     */
    public Paragraph content(final String content) {
        return content(Text.text(content));
    }

    public Paragraph content(final String... content) {
        return content(Text.text(content));
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Paragraph localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<InlineContent> contentClass() {
        return InlineContent.class;
    }

    @Override
    public Class<ParagraphMark> markClass() {
        return ParagraphMark.class;
    }

    @Override
    public Paragraph copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "paragraph";
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType()
                .let(this::addContentIfPresent)
                .let(marks::addToMap)
                .addIfPresent("attrs", localId != null ? FieldMap.map("localId", localId) : null);
    }

    @Override
    protected boolean contentNodeEquals(final Paragraph other) {
        // Compares the base fields plus the local id. The hash combines the same fields in the
        // same way: the base hash times 31, plus the hash of localId.
        return super.contentNodeEquals(other) && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        return super.contentNodeHashCode() * 31 + Objects.hashCode(localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("localId", localId);
        super.appendContentNodeFields(buf);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Delegates to the shared inline-content renderer, so the paragraph adds no separator of
        // its own.
        appendPlainTextInlineContent(sb);
    }

    /**
     * Called when the paragraph enters a parent that allows no indentation, such as a table cell.
     */
    void disableIndentation(final ContentNode<?, ?> parent) {
        // The rule keeps every mark that is not an Indentation and uses the parent's element type
        // as its label, so other ParagraphMark kinds still pass.
        marks.addRule(mark -> !(mark instanceof Indentation), parent.elementType());
    }

    private static Paragraph parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "paragraph");
        // Marks are parsed after content, and the local id is read from attrs last.
        final Paragraph paragraph = p().parseOptionalContent(map, InlineContent.class).parseMarks(map);
        LocalIdOptional.parseLocalId(paragraph, map);
        return paragraph;
    }
}
