package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.model.node.type.ListNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;

/**
 * Parse the children of an element into a {@link ContentNode} with an appropriate {@link ContentNode#contentClass() type}.
 * <p>
 * Any contiguous series of {@link Text} elements, with the inline nodes between them, will be gathered into a {@link Paragraph} node if the
 * {@link ContentNode} type does not accept {@link Text} as direct content.
 *
 * @param <C> the content node type that will be output.
 * @param <N> the node type that will be acceptable as direct content.
 */
class BlockParser<C extends ContentNode<C, N>, N extends Node> {

    // Unsafe in code, but type-safe in practice because of the type safety of applyAttributes
    @SuppressWarnings("unchecked")
    private static final BiConsumer<?, Element> NO_ATTRIBUTES = (contentNode, html) -> { };

    /**
     * The output list collects finished nodes in document order. The texts field is null when no
     * text run is pending; a run holds texts and the inline nodes between them.
     */
    private final HtmlParser htmlParser;
    private final List<Node> output = new ArrayList<>();
    private final Supplier<C> factory;
    private final Class<N> contentClass;
    private final BiConsumer<? super C, Element> applyAttributes;
    private @Nullable List<InlineContent> texts;
    private C contentNode;

    BlockParser(HtmlParser htmlParser, Supplier<C> factory) {
        this(htmlParser, factory, noAttributes());
    }

    BlockParser(HtmlParser htmlParser, Supplier<C> factory, BiConsumer<? super C, Element> applyAttributes) {
        this.htmlParser = htmlParser;
        this.factory = factory;
        this.applyAttributes = applyAttributes;
        // One node is created at once to learn its content class; it also becomes the first node
        // that receives content.
        contentNode = factory.get();
        contentClass = contentNode.contentClass();
    }

    @SuppressWarnings("unchecked")
    private static <C> BiConsumer<? super C, Element> noAttributes() {
        return (BiConsumer<? super C, Element>) NO_ATTRIBUTES;
    }

    /**
     * Return an ElementParser that can be used to parse elements with contents mapped
     * to an output {@link ContentNode} with an appropriate {@link ContentNode#contentClass()}.
     *
     * @param factory supplies a new ContentNode for each new output node.
     * @param <C> the specific content node type generated in output
     * @param <N> the type of nodes accepted as direct contents of the output nodes
     * @return an ElementParser instance
     */
    static <C extends ContentNode<C, N>, N extends Node> ElementParser blockFactory(Supplier<C> factory) {
        return (htmlParser, html) -> parseBlock(htmlParser, html, factory);
    }

    /**
     * Parse an HTML element, mapping any contents to an output {@link ContentNode} with an appropriate
     * {@link ContentNode#contentClass()}.
     * <p>
     * This will apply no attributes to the nodes.
     *
     * @param htmlParser the HTML parser that created the call.
     * @param html the HTML element to be processed.
     * @param factory supplies a new {@link ContentNode} for each new output node.
     * @param <C> the specific content node type generated in output
     * @param <X> the type of nodes accepted as direct contents of the output nodes
     * @return the child nodes of the element, mapped to ADF node
     */
    static <C extends ContentNode<C, X>, X extends Node> Stream<? extends Node> parseBlock(HtmlParser htmlParser, Element html, Supplier<C> factory) {
        return new BlockParser<>(htmlParser, factory).parse(html);
    }

    /**
     * Parse an HTML element, mapping any contents to an output {@link ContentNode} with an appropriate
     * {@link ContentNode#contentClass()}.
     *
     * @param htmlParser the HTML parser that created the call.
     * @param html the HTML element to be processed.
     * @param factory supplies a new {@link ContentNode} for each new output node.
     * @param applyAttributes a function that will be applied to a new {@link ContentNode} before any contents are parsed.
     * @param <C> the specific content node type generated in output
     * @param <X> the type of nodes accepted as direct contents of the output nodes
     * @return the child nodes of the element, mapped to ADF node
     */
    static <C extends ContentNode<C, X>, X extends Node> Stream<? extends Node> parseBlock(HtmlParser htmlParser, Element html, Supplier<C> factory, BiConsumer<? super C, Element> applyAttributes) {
        return new BlockParser<>(htmlParser, factory, applyAttributes).parse(html);
    }

    C contentNode() {
        return contentNode;
    }

    /**
     * Parse the children of an HTML element, using the supplied function to create a {@link ContentNode}
     * instance for the new output.
     *
     * @param html the element to map
     */
    Stream<? extends Node> parse(Element html) {
        // Attributes are applied only to this first node; nodes created later by flushContentNode
        // get none.
        applyAttributes.accept(contentNode, html);

        htmlParser.parseChildren(html).forEach(this::addChildNode);

        // The trailing text run must be flushed before the last node is added, or that text would
        // be lost.
        flushText();

        // Empty nodes are never emitted, so an element with no usable content yields only what its
        // children put in the output.
        if (! contentNode.isEmpty()) {
            output.add(contentNode);
        }

        return output.stream();
    }

    /**
     * A list item outside a list node is unwrapped, and its content is added here as if it were
     * direct children.
     */
    void addChildNode(final Node child) {
        if (child instanceof Text) {
            addText((Text) child);
        }
        else if (texts != null && child instanceof InlineContent) {
            // An inline node such as a hard break stays in the run of the text around it.
            texts.add((InlineContent) child);
        }
        else if (child instanceof ListItem && !(contentNode instanceof ListNode)) {
            ((ListItem) child).content().forEach(this::addChildNode);
        }
        else {
            // Any non-text node ends the pending text run first, so the text keeps its place
            // before that node.
            flushText();
            addContentOrOutput(child);
        }
    }

    private void addText(final Text text) {
        if (texts == null) {
            // Whitespace-only text is dropped only when it would start a run; whitespace inside a
            // run is kept.
            if (! htmlParser.keepWhitespace() && text.text().isBlank()) {
                return;  // discard whitespace
            }
            // When neither Paragraph nor Text is accepted as content, a non-empty current node is
            // emitted and replaced before the run starts.
            if (! contentClass.isAssignableFrom(Paragraph.class) && ! contentClass.isAssignableFrom(Text.class)) {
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
        // If Text is accepted directly, the merged texts become content; otherwise they are
        // wrapped in one paragraph.
        if (contentClass.isAssignableFrom(Text.class)) {
            contentNode.content(merged.stream().map(contentClass::cast));
        }
        else {
            addContentOrOutput(Paragraph.p(merged));
        }
    }

    /**
     * Optimise the texts by combining any sequential elements with the same marks
     */
    private List<InlineContent> mergeTexts(List<InlineContent> texts) {
        // A list with zero or one texts has nothing to merge and is returned as it is.
        if (texts.size() < 2) {
            return texts;
        }
        List<InlineContent> result = new ArrayList<>(texts.size());
        InlineContent prev = texts.get(0);
        StringBuilder sb = null;
        for (int i = 1; i < texts.size(); i++) {
            InlineContent curr = texts.get(i);
            // For example, bold "a", bold "b", plain "c" becomes bold "ab", plain "c". The first
            // Text of each group is modified in place and the later ones are dropped.
            if (prev instanceof Text && curr instanceof Text && ((Text) prev).hasSameMarks((Text) curr)) {
                if (sb == null) {
                    sb = new StringBuilder(((Text) prev).text());
                }
                sb.append(((Text) curr).text());
                // drop prev
            }
            else {
                if (sb != null) {
                    ((Text) prev).set(sb.toString());
                    sb = null;
                }
                result.add(prev);
                prev = curr;
            }
        }
        if (sb != null) {
            ((Text) prev).set(sb.toString());
        }
        result.add(prev);

        return result;
    }

    void addContentOrOutput(final Node child) {
        // A child that is not allowed content closes the current node and goes to the output as a
        // sibling after it.
        if (isAllowedContent(child)) {
            N content = contentClass.cast(child);
            contentNode.content(content);
        }
        else {
            flushContentNode();
            output.add(child);
        }
    }

    boolean isAllowedContent(Node child) {
        return contentClass.isInstance(child);
    }

    private void flushContentNode() {
        // An empty current node is kept for reuse, so flushing twice never creates empty nodes.
        if (! contentNode.isEmpty()) {
            output.add(contentNode);
            contentNode = factory.get();
        }
    }
}
