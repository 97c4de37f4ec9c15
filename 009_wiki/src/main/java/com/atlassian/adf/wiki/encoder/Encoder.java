/*
 * Walks an ADF document tree to produce wiki text. Each Encoder wraps one node together with its
 * parent Encoder, the shared Context and its depth, and per-node NodeEncoder functions call back
 * into it to encode their children. encodeAdf starts at the Doc with DocEncoder.DOC, and
 * encodeNode picks each child's encoder by element type from a fixed table, falling back to
 * Unknown.unknown. Child Encoders sit one level deeper and share the same Context. Token types to
 * ignore come from the node itself or its nearest ancestor whose type has an entry, and are cached
 * per Encoder.
 */
package com.atlassian.adf.wiki.encoder;

import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.encoder.nodes.BlockCardEncoder;
import com.atlassian.adf.wiki.encoder.nodes.BlockquoteEncoder;
import com.atlassian.adf.wiki.encoder.nodes.BulletListEncoder;
import com.atlassian.adf.wiki.encoder.nodes.CaptionEncoder;
import com.atlassian.adf.wiki.encoder.nodes.CodeBlockEncoder;
import com.atlassian.adf.wiki.encoder.nodes.DecisionListEncoder;
import com.atlassian.adf.wiki.encoder.nodes.DocEncoder;
import com.atlassian.adf.wiki.encoder.nodes.EmbedCardEncoder;
import com.atlassian.adf.wiki.encoder.nodes.ExpandEncoder;
import com.atlassian.adf.wiki.encoder.nodes.HeadingEncoder;
import com.atlassian.adf.wiki.encoder.nodes.MediaGroupEncoder;
import com.atlassian.adf.wiki.encoder.nodes.MediaInlineEncoder;
import com.atlassian.adf.wiki.encoder.nodes.MediaSingleEncoder;
import com.atlassian.adf.wiki.encoder.nodes.OrderedListEncoder;
import com.atlassian.adf.wiki.encoder.nodes.PanelEncoder;
import com.atlassian.adf.wiki.encoder.nodes.ParagraphEncoder;
import com.atlassian.adf.wiki.encoder.nodes.RuleEncoder;
import com.atlassian.adf.wiki.encoder.nodes.TableEncoder;
import com.atlassian.adf.wiki.encoder.nodes.TaskListEncoder;
import com.atlassian.adf.wiki.encoder.nodes.Unknown;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.tokenize.HeadingParser;
import com.atlassian.adf.wiki.parser.tokenize.ListParser;
import com.atlassian.adf.wiki.parser.tokenize.TableParser;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class Encoder {

    /**
     * Keys are ADF element type names; encodeNode hands any type not listed here to
     * Unknown.unknown.
     */
    private static final Map<String, NodeEncoder> NODE_ENCODER_MAPPING = Map.ofEntries(
            Map.entry("blockquote", BlockquoteEncoder.BLOCKQUOTE),
            Map.entry("blockCard", BlockCardEncoder.BLOCK_CARD),
            Map.entry("bulletList", BulletListEncoder.BULLET_LIST),
            Map.entry("caption", CaptionEncoder.CAPTION),
            Map.entry("codeBlock", CodeBlockEncoder.CODE_BLOCK),
            Map.entry("decisionList", DecisionListEncoder.DECISION_LIST),
            Map.entry("doc", DocEncoder.DOC),
            Map.entry("embedCard", EmbedCardEncoder.EMBED_CARD),
            Map.entry("expand", ExpandEncoder.EXPAND),
            Map.entry("heading", HeadingEncoder.HEADING),
            Map.entry("mediaGroup", MediaGroupEncoder.MEDIA_GROUP),
            Map.entry("mediaInline", MediaInlineEncoder.MEDIA_INLINE),
            Map.entry("mediaSingle", MediaSingleEncoder.MEDIA_SINGLE),
            Map.entry("orderedList", OrderedListEncoder.ORDERED_LIST),
            Map.entry("panel", PanelEncoder.PANEL),
            Map.entry("paragraph", ParagraphEncoder.PARAGRAPH),
            Map.entry("rule", RuleEncoder.RULE),
            Map.entry("table", TableEncoder.TABLE),
            Map.entry("taskList", TaskListEncoder.TASK_LIST)
    );

    /**
     * Element types that start their own set of ignored token types. Nodes of any other type take
     * the set of their nearest listed ancestor, or an empty set when there is none.
     */
    private static final Map<String, Collection<Token.TokenType>> IGNORE_TOKEN_TYPES = Map.of(
            "decisionItem", ListParser.IGNORE_TOKEN_TYPES,
            "heading", HeadingParser.IGNORE_TOKEN_TYPES,
            "listItem", ListParser.IGNORE_TOKEN_TYPES,
            "tableCell", TableParser.IGNORE_TOKEN_TYPES,
            "tableHeader", TableParser.IGNORE_TOKEN_TYPES,
            "taskItem", ListParser.IGNORE_TOKEN_TYPES
    );

    /**
     * Null only for the root Encoder built from a Doc.
     */
    @Nullable
    private final Encoder parent;
    private final Node node;
    private final Context context;
    /**
     * Zero at the root and one more for each level of child Encoder.
     */
    private final int depth;

    /**
     * Filled lazily by ignoreTokenTypes(); null means not yet computed, not an empty set.
     */
    @Nullable
    private Collection<Token.TokenType> ignoreTokenTypes;

    private Encoder(@Nullable Encoder parent, Node node, Context context, int depth) {
        this.parent = parent;
        this.node = Objects.requireNonNull(node, "node");
        this.context = Objects.requireNonNull(context, "context");
        this.depth = depth;
    }

    /**
     * Root constructor with no parent and depth 0; it is package-private, so outside code starts
     * through encodeAdf.
     */
    Encoder(Doc node, Context context) {
        this(null, node, context, 0);
    }

    /**
     * Yields the parent's node, not the parent Encoder, and is empty at the root.
     */
    public Optional<Node> parent() {
        return parent != null ? Optional.of(parent.node) : Optional.empty();
    }

    /**
     * Computed once and cached: first the table entry for this node's type, else the parent's
     * result (recursively), else an empty set at the root. Example: a paragraph inside a listItem
     * gets ListParser.IGNORE_TOKEN_TYPES from the listItem, while a heading inside that listItem
     * uses HeadingParser's set instead.
     */
    public Collection<Token.TokenType> ignoreTokenTypes() {
        Collection<Token.TokenType> ignoreTokenTypes = this.ignoreTokenTypes;
        if (ignoreTokenTypes == null) {
            ignoreTokenTypes = IGNORE_TOKEN_TYPES.get(node.elementType());
            if (ignoreTokenTypes == null) {
                ignoreTokenTypes = parent != null ? parent.ignoreTokenTypes() : Collections.emptySet();
            }
            this.ignoreTokenTypes = ignoreTokenTypes;
        }
        return ignoreTokenTypes;
    }

    public Node node() {
        return node;
    }

    /**
     * Builds an Encoder for the child one level deeper without encoding it; encodeContent uses
     * this before applying its NodeEncoder.
     */
    public Encoder child(Node child) {
        return new Encoder(this, child, context, depth + 1);
    }

    /**
     * Encodes the child with the given encoder directly, bypassing the element-type table that
     * encodeNode uses.
     */
    public String encodeChild(Node child, NodeEncoder childEncoder) {
        return childEncoder.encode(new Encoder(this, child, context, depth + 1));
    }

    public String encodeContent(NodeEncoder contentEncoder) {
        StringBuilder result = new StringBuilder();
        encodeContent(contentEncoder, result);
        return result.toString();
    }

    /**
     * The builder starts with prefix, so the result is prefix followed by the encoded children.
     */
    public String encodeContent(NodeEncoder contentEncoder, String prefix) {
        StringBuilder result = new StringBuilder(prefix);
        encodeContent(contentEncoder, result);
        return result.toString();
    }

    /**
     * Precondition: this node must be a ContentNode, because the cast is not checked against its
     * type. Every child goes through the same contentEncoder, in content order, and the results
     * are appended with no separator.
     */
    public void encodeContent(NodeEncoder contentEncoder, StringBuilder result) {
        ContentNode<?, ?> contentNode = Cast.unsafeCast(this.node);
        contentNode.content()
                .stream()
                .map(this::child)
                .map(contentEncoder::encode)
                .forEach(result::append);
    }

    public Context context() {
        return context;
    }

    /**
     * Entry point that encodes a whole document from a fresh root Encoder.
     */
    public static String encodeAdf(Doc doc, Context context) {
        return DocEncoder.DOC.encode(new Encoder(doc, context));
    }

    /**
     * Unlike the instance encodeContent, each child picks its encoder by element type through
     * encoder.encodeNode, and the results stay separate in the stream for the caller to join. The
     * node need not be the encoder's own node.
     */
    public static Stream<String> encodeContent(ContentNode<?, ?> node, Encoder encoder) {
        return node.content().stream()
                .map(encoder::encodeNode);
    }

    /**
     * Encodes a child with the encoder for its element type, or with Unknown.unknown.
     */
    public String encodeNode(Node child) {
        // Unknown.unknown is given this Encoder and the child, not a child Encoder built for it.
        NodeEncoder childEncoder = NODE_ENCODER_MAPPING.get(child.elementType());
        return childEncoder != null
                ? encodeChild(child, childEncoder)
                : Unknown.unknown(this, child);
    }

    /**
     * Wraps already-encoded content in the wiki syntax for one mark; CODE, EM, STRIKE and the
     * other mark constants implement it.
     */
    @FunctionalInterface
    public interface MarkEncoder {
        String encode(Mark mark, String content);
    }
}
