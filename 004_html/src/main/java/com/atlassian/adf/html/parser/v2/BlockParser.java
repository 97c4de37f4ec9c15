package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.model.node.type.ListNode;
import com.atlassian.adf.model.node.type.TableCellNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;

/**
 * Parse the children of an element into a {@link ContentNode} with an appropriate {@link ContentNode#contentClass() type}.
 * <p>
 * Any contiguous series of {@link Text} elements, with the inline nodes between them, is gathered into a {@link Paragraph} node if the
 * {@link ContentNode} type does not accept {@link Text} as direct content. A child that the node
 * does not accept closes it and follows it in the output, unless the parser was asked to
 * {@linkplain HtmlParser#withRejectedContentDeferred defer} rejected content.
 *
 * @param <C> the content node type that will be output.
 * @param <N> the node type that will be acceptable as direct content.
 */
class BlockParser<C extends ContentNode<C, N>, N extends Node> {
    final HtmlParser htmlParser;
    private final List<Node> output = new ArrayList<>();
    private final Supplier<C> factory;
    private final Class<N> contentClass;
    private @Nullable List<InlineContent> texts;
    private @Nullable List<Node> deferred;
    private C contentNode;

    BlockParser(HtmlParser htmlParser, Supplier<C> factory) {
        this.htmlParser = htmlParser;
        this.factory = factory;
        contentNode = factory.get();
        contentClass = contentNode.contentClass();
    }

    /**
     * Parse an HTML element, mapping its contents to output {@link ContentNode}s made by {@code factory}.
     */
    static <C extends ContentNode<C, X>, X extends Node> List<? extends Node> parseBlock(HtmlParser htmlParser, Element html, Supplier<C> factory) {
        return new BlockParser<>(htmlParser, factory).parse(html);
    }

    /**
     * Returns an ElementParser that parses elements with {@link #parseBlock}.
     */
    static <C extends ContentNode<C, N>, N extends Node> ElementParser blockFactory(Supplier<C> factory) {
        return (htmlParser, html) -> parseBlock(htmlParser, html, factory);
    }

    C contentNode() {
        return contentNode;
    }

    /**
     * Called with the first content node before any contents are parsed; does nothing by default.
     */
    void applyAttributes(C contentNode, Element html) {
    }

    List<? extends Node> parseChildren(Element html) {
        return htmlParser.parseChildren(html);
    }

    /**
     * Parse the children of an HTML element into the content nodes.
     */
    List<? extends Node> parse(Element html) {
        // Only a table, its rows and its cells defer; the blocks inside a cell do not.
        if (contentNode instanceof Table || contentNode instanceof TableRow || contentNode instanceof TableCellNode) {
            deferred = htmlParser.deferredContent();
        }
        applyAttributes(contentNode, html);
        parseChildren(html).forEach(this::addChildNode);
        flushText();
        if (!contentNode.isEmpty()) {
            output.add(contentNode);
        }
        return output;
    }

    /**
     * A list item outside a list node is unwrapped, and its content is added as direct children.
     */
    void addChildNode(final Node child) {
        if (child instanceof Text text) {
            addText(text);
        } else if (texts != null && child instanceof InlineContent inline) {
            texts.add(inline);
        } else if (child instanceof ListItem item && !(contentNode instanceof ListNode)) {
            item.content().forEach(this::addChildNode);
        } else {
            flushText();
            addContentOrOutput(child);
        }
    }

    private void addText(final Text text) {
        if (texts == null) {
            if (!htmlParser.keepWhitespace() && text.text().isBlank()) {
                return;  // discard whitespace
            }
            if (!contentClass.isAssignableFrom(Paragraph.class) && !contentClass.isAssignableFrom(Text.class)) {
                flushContentNode();
            }
            texts = new ArrayList<>();
        }
        texts.add(text);
    }

    private void flushText() {
        if (texts == null) {
            return;
        }
        List<InlineContent> merged = mergeTexts(texts);
        texts = null;
        if (contentClass.isAssignableFrom(Text.class)) {
            merged.forEach(text -> contentNode.content(contentClass.cast(text)));
        } else {
            addContentOrOutput(Paragraph.p(merged));
        }
    }

    /**
     * Combines sequential texts with the same marks; other inline nodes stay between them.
     */
    private static List<InlineContent> mergeTexts(List<InlineContent> texts) {
        List<InlineContent> result = new ArrayList<>(texts.size());
        for (InlineContent node : texts) {
            InlineContent prev = result.isEmpty() ? null : result.get(result.size() - 1);
            if (prev instanceof Text prevText && node instanceof Text text && prevText.hasSameMarks(text)) {
                prevText.set(prevText.text() + text.text());
            } else {
                result.add(node);
            }
        }
        return result;
    }

    void addContentOrOutput(final Node child) {
        if (contentClass.isInstance(child)) {
            contentNode.content(contentClass.cast(child));
        } else if (deferred != null) {
            deferred.add(child);
        } else {
            flushContentNode();
            output.add(child);
        }
    }

    private void flushContentNode() {
        if (!contentNode.isEmpty()) {
            output.add(contentNode);
            contentNode = factory.get();
        }
    }
}
