/*
 * Converts a CommonMark syntax tree into ADF nodes by dispatching each visited node type to a
 * matching mapper and pushing whatever it returns into one sink given at construction. The visitor
 * holds no other state, so mapped nodes flow straight out in visit order. It also implements
 * Consumer, so it can be passed where a node consumer is expected. Inline HTML is reduced to hard
 * breaks, and GFM tables, strikethrough, insert and task lists arrive through extension node
 * types. HTML blocks and link reference definitions produce nothing.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Node;
import com.atlassian.annotations.Internal;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableBody;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.ext.gfm.tables.TableHead;
import org.commonmark.ext.gfm.tables.TableRow;
import org.commonmark.ext.ins.Ins;
import org.commonmark.ext.task.list.items.TaskListItemMarker;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.CustomBlock;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Document;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.HtmlBlock;
import org.commonmark.node.HtmlInline;
import org.commonmark.node.Image;
import org.commonmark.node.IndentedCodeBlock;
import org.commonmark.node.Link;
import org.commonmark.node.LinkReferenceDefinition;
import org.commonmark.node.ListItem;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.node.ThematicBreak;
import org.commonmark.node.Visitor;

/**
 * A CommonMark {@link Visitor} that builds ADF {@link com.atlassian.adf.model.node.Node} objects from Markdown AST.
 *
 * <p>Most visit methods delegate to a mapper class which encapsulates the mapping logic.
 */
@Internal
public class MarkdownVisitor implements Visitor, Consumer<Node> {

    /**
     * Matches lowercase br tags with optional spaces and closing slash, such as <br>, <br/> and
     * <br />; the pattern has no flags, so <BR> is not matched.
     */
    private static final Pattern HARD_BREAK = Pattern.compile("<br\\s*/?>");

    /**
     * Receives every node this visitor produces.
     */
    private final Consumer<Node> sink;

    @Internal
    public MarkdownVisitor(Consumer<Node> sink) {
        // A null sink fails here with a NullPointerException naming sink, rather than on the first
        // visit.
        this.sink = Objects.requireNonNull(sink, "sink");
    }

    @Override
    public void accept(Node node) {
        sink.accept(node);
    }

    // ── CommonMark core nodes ─────────────────────────────────────────────────

    @Override
    public void visit(BlockQuote blockQuote) {
        BlockquoteMapper.map(blockQuote).forEach(sink);
    }

    @Override
    public void visit(BulletList bulletList) {
        // A bullet list whose every item starts with a task marker becomes a task list; any other
        // becomes a plain bullet list.
        if (TaskListMapper.isTaskList(bulletList)) {
            TaskListMapper.map(bulletList).forEach(sink);
        } else {
            BulletListMapper.map(bulletList).forEach(sink);
        }
    }

    @Override
    public void visit(Code code) {
        accept(CodeMapper.map(code));
    }

    @Override
    public void visit(Document document) {
        accept(DocumentMapper.map(document));
    }

    @Override
    public void visit(Emphasis emphasis) {
        EmphasisMapper.map(emphasis).forEach(sink);
    }

    @Override
    public void visit(FencedCodeBlock fencedCodeBlock) {
        accept(FencedCodeBlockMapper.map(fencedCodeBlock));
    }

    @Override
    public void visit(HardLineBreak hardLineBreak) {
        accept(HardLineBreakMapper.map(hardLineBreak));
    }

    @Override
    public void visit(Heading heading) {
        accept(HeadingMapper.map(heading));
    }

    @Override
    public void visit(ThematicBreak thematicBreak) {
        accept(ThematicBreakMapper.map(thematicBreak));
    }

    @Override
    public void visit(HtmlInline htmlInline) {
        // Each br tag in the literal emits one HardBreak, so <br><br> yields two; any other inline
        // HTML emits nothing.
        String html = htmlInline.getLiteral();
        Matcher matcher = HARD_BREAK.matcher(html);
        while (matcher.find()) {
            accept(HardBreak.br());
        }
    }

    @Override
    public void visit(HtmlBlock htmlBlock) {
        // ignored
    }

    @Override
    public void visit(Image image) {
        accept(MediaMapper.map(image));
    }

    @Override
    public void visit(IndentedCodeBlock indentedCodeBlock) {
        accept(IndentedCodeBlockMapper.map(indentedCodeBlock));
    }

    @Override
    public void visit(Link link) {
        LinkMapper.map(link).forEach(sink);
    }

    @Override
    public void visit(ListItem listItem) {
        ListItemMapper.map(listItem).forEach(sink);
    }

    @Override
    public void visit(OrderedList orderedList) {
        OrderedListMapper.map(orderedList).forEach(sink);
    }

    @Override
    public void visit(Paragraph paragraph) {
        ParagraphMapper.map(paragraph).forEach(sink);
    }

    @Override
    public void visit(SoftLineBreak softLineBreak) {
        accept(SoftLineBreakMapper.map(softLineBreak));
    }

    @Override
    public void visit(StrongEmphasis strongEmphasis) {
        StrongEmphasisMapper.map(strongEmphasis).forEach(sink);
    }

    @Override
    public void visit(Text text) {
        // An empty Optional from the mapper emits nothing; a present node goes through accept to
        // the sink.
        TextMapper.map(text).ifPresent(this);
    }

    @Override
    public void visit(LinkReferenceDefinition linkReferenceDefinition) {
        // ignored
    }

    @Override
    public void visit(CustomBlock customBlock) {
        // Only table blocks are mapped; any other custom block emits nothing.
        if (customBlock instanceof TableBlock tb) {
            accept(TableBlockMapper.map(tb));
        }
    }

    @Override
    public void visit(CustomNode customNode) {
        if (customNode instanceof TaskListItemMarker) {
            return; // TaskListMapper handles marker
        }
        // These checks are independent ifs rather than an else chain; a custom node of none of
        // these types emits nothing.
        if (customNode instanceof Ins ins) {
            InsMapper.map(ins).forEach(sink);
        }
        if (customNode instanceof Strikethrough st) {
            StrikethroughMapper.map(st).forEach(sink);
        }
        if (customNode instanceof TableCell tc) {
            TableCellMapper.map(tc).forEach(sink);
        }
        if (customNode instanceof TableBody tb) {
            TableBodyMapper.map(tb).forEach(sink);
        }
        if (customNode instanceof TableHead th) {
            TableHeadMapper.map(th).forEach(sink);
        }
        if (customNode instanceof TableRow tr) {
            accept(TableRowMapper.map(tr));
        }
    }
}
