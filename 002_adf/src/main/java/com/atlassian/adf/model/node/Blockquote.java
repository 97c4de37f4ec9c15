/*
 * Builds and serialises a blockquote whose children are BlockquoteContent. Every static factory
 * starts from an empty node and adds content; the String form wraps the text in one paragraph. The
 * node has no attributes, so toMap holds only the type and content, and copy round-trips through
 * parse. Empty content fails validation and parsing, and plain text puts "> " before the
 * children's text.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.node.type.BlockquoteContent;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.model.node.type.NestedExpandContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.stream.Stream;

/**
 * A quotation of block content.
 */
public class Blockquote extends AbstractContentNode<Blockquote, BlockquoteContent>
        implements BodiedSyncBlockContent, DocContent, ExtensionFrameContent, LayoutColumnContent,
        ListItemContent, NestedExpandContent, NonNestableBlockContent, TableCellContent {

    static final Factory<Blockquote> FACTORY = new Factory<>("blockquote", Blockquote.class, Blockquote::parse);

    /**
     * The constructor is private, so nodes are made only through the factories and parse.
     */
    private Blockquote() {
    }

    public static Blockquote blockquote() {
        return new Blockquote();
    }

    /**
     * A short alias for blockquote().
     */
    public static Blockquote bq() {
        return blockquote();
    }

    public static Blockquote blockquote(final String content) {
        // Example: blockquote("hi") holds a single paragraph with the text "hi".
        return blockquote().content(Paragraph.p(content));
    }

    public static Blockquote blockquote(final BlockquoteContent... content) {
        return blockquote().content(content);
    }

    public static Blockquote blockquote(final Iterable<? extends BlockquoteContent> content) {
        return blockquote().content(content);
    }

    public static Blockquote blockquote(final Stream<? extends BlockquoteContent> content) {
        return blockquote().content(content);
    }

    @Override
    public Class<BlockquoteContent> contentClass() {
        return BlockquoteContent.class;
    }

    @Override
    public Blockquote copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "blockquote";
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType().let(this::addContent);
    }

    @Override
    protected void contentNodeValidate() {
        // A quote with no children fails validation.
        requireNotEmpty();
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Writes the prefix once, before all of the content's text, not once per child or per
        // line.
        sb.append("> ");
        super.appendPlainText(sb);
    }

    private static Blockquote parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "blockquote");
        // Content must be present in the map and is read as BlockquoteContent.
        return blockquote().parseRequiredContent(map, BlockquoteContent.class);
    }
}
