/*
 * Models the "codeBlock" node as a list of Text runs with an optional language string, and
 * converts it to and from its map form. Builders start from an empty node, and content(String)
 * wraps a whole string in one Text run. toMap writes type, content and marks, then hands "attrs"
 * to addIfPresent with a language map, or with null when no language is set. parse reads the same
 * keys back, so copy is a round trip through that map. Equality, hashing and toString each add the
 * language to what the superclass already covers.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.type.CodeBlockMark;
import com.atlassian.adf.model.node.type.BlockquoteContent;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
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

import javax.annotation.Nullable;

/**
 * A block of code: plain text runs with an optional language.
 */
public class CodeBlock extends AbstractMarkedContentNode<CodeBlock, Text, CodeBlockMark>
        implements BlockquoteContent, BodiedSyncBlockContent, DocContent, ExtensionFrameContent,
        LayoutColumnContent, ListItemContent, NestedExpandContent, NonNestableBlockContent, PanelContent,
        TableCellContent {

    /**
     * Links the "codeBlock" type name to this class and to parse, so a map with that type can be
     * turned into a CodeBlock.
     */
    static final Factory<CodeBlock> FACTORY = new Factory<>("codeBlock", CodeBlock.class, CodeBlock::parse);

    /**
     * Null means no language; toMap then passes null for the whole "attrs" entry.
     */
    @Nullable private String language;

    private CodeBlock() {
    }

    public static CodeBlock codeBlock() {
        return new CodeBlock();
    }

    public static CodeBlock codeBlock(final String code) {
        // Chains an empty node with one Text run that holds the whole code string.
        return codeBlock().content(code);
    }

    public CodeBlock content(final String code) {
        return content(Text.text(code));
    }

    public Optional<String> language() {
        return Optional.ofNullable(language);
    }

    public CodeBlock language(@Nullable final String language) {
        this.language = language;
        return this;
    }

    @Override
    public Class<Text> contentClass() {
        return Text.class;
    }

    @Override
    public Class<CodeBlockMark> markClass() {
        return CodeBlockMark.class;
    }

    @Override
    public CodeBlock copy() {
        // Copies by writing the node to its map form and parsing it back, so the copy goes through
        // the same type, content and mark checks as parsed input.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "codeBlock";
    }

    @Override
    public Map<String, ?> toMap() {
        // Content, marks and attrs are added in that order; attrs depends only on language, since
        // the node has no other attribute.
        return mapWithType()
                .let(this::addContentIfPresent)
                .let(marks::addToMap)
                .addIfPresent("attrs", language != null ? FieldMap.map("language", language) : null);
    }

    @Override
    protected boolean contentNodeEquals(final CodeBlock other) {
        return super.contentNodeEquals(other) && Objects.equals(language, other.language);
    }

    @Override
    protected int contentNodeHashCode() {
        // Example: a superclass hash of 7 with a null language gives 7 * 31 + 0 = 217; setting a
        // language changes only the added term.
        return super.contentNodeHashCode() * 31 + Objects.hashCode(language);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        // Language is written before the superclass fields, so it comes first in toString.
        buf.appendField("language", language);
        super.appendContentNodeFields(buf);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Runs are appended back to back with no separator, so runs "a" and "b" give "ab".
        content.forEach(text -> text.appendPlainText(sb));
    }

    /**
     * Called when the node enters a parent that allows it no marks, such as a table cell.
     */
    void disableMarks(final ContentNode<?, ?> parent) {
        // Passes the parent's element type name to the marks, not the parent node itself.
        marks.disable(parent.elementType());
    }

    private static CodeBlock parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "codeBlock");
        // Content is optional, so a map with no content parses to an empty code block; marks are
        // read after content.
        final CodeBlock codeBlock = codeBlock().parseOptionalContent(map, Text.class).parseMarks(map);
        // A missing language attr leaves the field null, which also keeps "attrs" out of a later
        // toMap.
        ParserSupport.getAttr(map, "language", String.class).ifPresent(codeBlock::language);
        return codeBlock;
    }
}
