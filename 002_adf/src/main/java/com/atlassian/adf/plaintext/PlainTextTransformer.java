/*
 * Turns an ADF node tree into plain text by classifying each node with NodeKind.of, then either
 * handing it, cast to its concrete type, to one of seven encoders or writing it directly. All
 * encoders share one config, and five of them also share one Children callback that routes child
 * nodes back into appendPlainText. Nesting is therefore handled by recursion through this single
 * dispatch. Each toPlainText call creates a new sink, the whole walk appends into it, and its text
 * is returned, so nothing carries over between calls.
 */
package com.atlassian.adf.plaintext;

import com.atlassian.adf.model.node.BlockCard;
import com.atlassian.adf.model.node.BlockTaskItem;
import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.BodiedExtension;
import com.atlassian.adf.model.node.BodiedRule;
import com.atlassian.adf.model.node.BodiedSyncBlock;
import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.Caption;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Date;
import com.atlassian.adf.model.node.DecisionItem;
import com.atlassian.adf.model.node.DecisionList;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.EmbedCard;
import com.atlassian.adf.model.node.Emoji;
import com.atlassian.adf.model.node.Expand;
import com.atlassian.adf.model.node.Extension;
import com.atlassian.adf.model.node.ExtensionFrame;
import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.InlineCard;
import com.atlassian.adf.model.node.InlineExtension;
import com.atlassian.adf.model.node.LayoutColumn;
import com.atlassian.adf.model.node.LayoutSection;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaGroup;
import com.atlassian.adf.model.node.MediaInline;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.model.node.MultiBodiedExtension;
import com.atlassian.adf.model.node.NestedExpand;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.OrderedList;
import com.atlassian.adf.model.node.Panel;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Placeholder;
import com.atlassian.adf.model.node.Status;
import com.atlassian.adf.model.node.SyncBlock;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.TaskItem;
import com.atlassian.adf.model.node.TaskList;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.parser.AdfMarshaller;
import com.atlassian.annotations.ExperimentalApi;
import com.atlassian.annotations.Internal;

import java.util.Objects;

@ExperimentalApi
public class PlainTextTransformer implements AdfMarshaller<String> {

    /**
     * The config given at construction; every encoder receives this same instance.
     */
    private final PlainTextConfig config;
    /**
     * Encoders are built once per transformer. InlineEncoder and CardEncoder get only the config;
     * the other five also get the Children callback so they can recurse into child nodes.
     */
    private final ContainerEncoder containers;
    private final ListEncoder lists;
    private final TableEncoder tables;
    private final InlineEncoder inlines;
    private final MediaEncoder media;
    private final ExtensionEncoder extensions;
    private final CardEncoder cards;

    /**
     * Uses the shared defaults() config.
     */
    public PlainTextTransformer() {
        this(PlainTextConfig.defaults());
    }

    /**
     * Rejects a null config with NullPointerException. Children is created before the encoder
     * fields are set and reads containers and inlines only when called, so no encoder constructor
     * may call it during construction, because those fields would still be null.
     */
    public PlainTextTransformer(PlainTextConfig config) {
        this.config = Objects.requireNonNull(config, "config");
        NodeEncoder encoder = new Children();
        this.containers = new ContainerEncoder(config, encoder);
        this.lists = new ListEncoder(config, encoder);
        this.tables = new TableEncoder(config, encoder);
        this.inlines = new InlineEncoder(config);
        this.media = new MediaEncoder(config, encoder);
        this.extensions = new ExtensionEncoder(config, encoder);
        this.cards = new CardEncoder(config);
    }

    /**
     * Converts a Doc ADF node to plain text.
     *
     * @param doc ADF document to marshall.
     * @return plain text presentation of the input ADF document.
     */
    @Override
    public final String marshall(Doc doc) {
        // Declared final, like toPlainText, plainText and config, so subclasses cannot change this
        // output path; a Doc goes through the same dispatch as any other node.
        return toPlainText(doc);
    }

    public final String toPlainText(Node node) {
        // A new sink per call means repeated calls never share an output buffer.
        PlainTextSink out = new PlainTextSink();
        appendPlainText(out, node);
        return out.toString();
    }

    public final PlainText plainText(Node node) {
        return PlainText.of(this, node);
    }

    public final PlainTextConfig config() {
        return config;
    }

    /**
     * Package-private entry point for recursion: both Children.append and the OTHER fallback call
     * back here. Each case casts to the class matching its kind, so NodeKind.of and these cases
     * must agree. Because the switch has no default, a kind without a case appends nothing.
     */
    @Internal
    void appendPlainText(PlainTextSink out, Node node) {
        switch (NodeKind.of(node)) {
            case UNSUPPORTED:
                // The text for an unsupported node is chosen by config.unsupported() and appended
                // as a single string.
                out.append(EncoderSupport.unsupportedText(node, config.unsupported()));
                break;
            case DOC:
                // Doc, layout sections and columns, bodied rules, bodied sync blocks, extension
                // frames, task lists and decision lists all use the same blocks layout, while task
                // and decision items are handled by the list encoder.
                containers.blocks(out, (Doc) node);
                break;
            case PARAGRAPH:
                // Paragraph, Heading, Caption and CodeBlock all go through the inline-content
                // path.
                containers.inline(out, (Paragraph) node);
                break;
            case HEADING:
                containers.inline(out, (Heading) node);
                break;
            case CAPTION:
                containers.inline(out, (Caption) node);
                break;
            case CODE_BLOCK:
                containers.inline(out, (CodeBlock) node);
                break;
            case BLOCKQUOTE:
                containers.blockquote(out, (Blockquote) node);
                break;
            case PANEL:
                // Panels use the lines layout rather than blocks.
                containers.lines(out, (Panel) node);
                break;
            case EXPAND: {
                Expand expand = (Expand) node;
                // Both expand kinds pass their title separately, so one method serves them both.
                containers.expand(out, expand, expand.title());
                break;
            }
            case NESTED_EXPAND: {
                NestedExpand expand = (NestedExpand) node;
                containers.expand(out, expand, expand.title());
                break;
            }
            case LAYOUT_SECTION:
                containers.blocks(out, (LayoutSection) node);
                break;
            case LAYOUT_COLUMN:
                containers.blocks(out, (LayoutColumn) node);
                break;
            case BODIED_RULE:
                containers.blocks(out, (BodiedRule) node);
                break;
            case BODIED_SYNC_BLOCK:
                containers.blocks(out, (BodiedSyncBlock) node);
                break;
            case EXTENSION_FRAME:
                containers.blocks(out, (ExtensionFrame) node);
                break;
            case BULLET_LIST:
                lists.bulletList(out, (BulletList) node);
                break;
            case ORDERED_LIST:
                lists.orderedList(out, (OrderedList) node);
                break;
            case LIST_ITEM:
                lists.listItem(out, (ListItem) node);
                break;
            case TASK_LIST:
                containers.blocks(out, (TaskList) node);
                break;
            case TASK_ITEM:
                lists.taskItem(out, (TaskItem) node);
                break;
            case BLOCK_TASK_ITEM:
                lists.blockTaskItem(out, (BlockTaskItem) node);
                break;
            case DECISION_LIST:
                containers.blocks(out, (DecisionList) node);
                break;
            case DECISION_ITEM:
                lists.decisionItem(out, (DecisionItem) node);
                break;
            case TABLE:
                tables.table(out, (Table) node);
                break;
            case TABLE_ROW:
                tables.row(out, (TableRow) node);
                break;
            case TABLE_CELL:
                tables.cell(out, (TableCell) node);
                break;
            case TABLE_HEADER:
                tables.cell(out, (TableHeader) node);
                break;
            case TEXT:
                inlines.text(out, (Text) node);
                break;
            case HARD_BREAK:
                // A hard break becomes a single newline, written here without any encoder.
                out.append('\n');
                break;
            case MENTION:
                inlines.mention(out, (Mention) node);
                break;
            case EMOJI:
                inlines.emoji(out, (Emoji) node);
                break;
            case DATE:
                inlines.date(out, (Date) node);
                break;
            case STATUS:
                inlines.status(out, (Status) node);
                break;
            case PLACEHOLDER:
                inlines.placeholder(out, (Placeholder) node);
                break;
            case INLINE_CARD:
                cards.inlineCard(out, (InlineCard) node);
                break;
            case BLOCK_CARD:
                cards.blockCard(out, (BlockCard) node);
                break;
            case EMBED_CARD:
                cards.embedCard(out, (EmbedCard) node);
                break;
            case MEDIA_SINGLE:
                media.mediaSingle(out, (MediaSingle) node);
                break;
            case MEDIA_GROUP:
                media.mediaGroup(out, (MediaGroup) node);
                break;
            case MEDIA_INLINE:
                media.mediaInline(out, (MediaInline) node);
                break;
            case MEDIA:
                media.media(out, (Media) node);
                break;
            case EXTENSION:
                // Extensions without a body pass null as content; the bodied kinds below pass
                // content() instead.
                extensions.extension(out, (Extension) node, null);
                break;
            case INLINE_EXTENSION:
                extensions.extension(out, (InlineExtension) node, null);
                break;
            case BODIED_EXTENSION: {
                BodiedExtension extension = (BodiedExtension) node;
                extensions.extension(out, extension, extension.content());
                break;
            }
            case MULTI_BODIED_EXTENSION: {
                MultiBodiedExtension extension = (MultiBodiedExtension) node;
                extensions.extension(out, extension, extension.content());
                break;
            }
            case SYNC_BLOCK:
                extensions.syncBlock(out, (SyncBlock) node);
                break;
            case OTHER:
                // Nodes of kind OTHER go to the fallback, with this::appendPlainText as the
                // recursion callback and the full config.
                EncoderSupport.appendFallback(out, node, this::appendPlainText, config);
                break;
        }
    }

    /**
     * The single NodeEncoder handed to the encoders. As an inner class it reaches this
     * transformer's encoder fields, so child rendering always uses the same config as the parent.
     */
    private final class Children implements NodeEncoder {
        @Override
        public void append(PlainTextSink out, Node node) {
            appendPlainText(out, node);
        }

        @Override
        public void appendBlockChild(PlainTextSink out, Node node) {
            // An exact class match, so a Paragraph subclass takes the full dispatch; a plain
            // Paragraph goes straight to containers.inline and skips NodeKind.of.
            if (node.getClass() == Paragraph.class) {
                containers.inline(out, (Paragraph) node);
            } else {
                appendPlainText(out, node);
            }
        }

        @Override
        public void appendInlineChild(PlainTextSink out, Node node) {
            // The same shortcut for exact Text nodes, which go straight to inlines.text.
            if (node.getClass() == Text.class) {
                inlines.text(out, (Text) node);
            } else {
                appendPlainText(out, node);
            }
        }
    }
}
