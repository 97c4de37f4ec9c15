/*
 * Checks MarkdownVisitor by parsing Markdown with commonmark, visiting the resulting tree and
 * comparing the ADF nodes that reach the sink with nodes built by hand. The parser enables the GFM
 * tables and strikethrough extensions plus task list items and ins, so those constructs reach
 * their own mappers. Every test goes through parse, which insists that visiting a whole document
 * emits exactly one node, the Doc.
 */
package com.atlassian.adf.markdown.visitor;

import com.atlassian.adf.model.mark.Code;
import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.Strike;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.TaskItem;
import com.atlassian.adf.model.node.TaskList;
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.ext.ins.InsExtension;
import org.commonmark.ext.task.list.items.TaskListItemsExtension;
import org.commonmark.parser.Parser;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.atlassian.adf.model.node.BulletList.ul;
import static com.atlassian.adf.model.node.ListItem.li;
import static com.atlassian.adf.model.node.OrderedList.ol;
import static com.atlassian.adf.model.node.Paragraph.p;
import static com.atlassian.adf.model.node.TableCell.td;
import static com.atlassian.adf.model.node.TableHeader.th;
import static com.atlassian.adf.model.node.Text.text;
import static org.assertj.core.api.Assertions.assertThat;

class MarkdownVisitorTest {

    /**
     * Built once and shared by all tests; without these extensions, syntax such as pipe tables or
     * ~~text~~ would stay plain text.
     */
    private static final Parser PARSER = Parser.builder()
            .extensions(List.of(TablesExtension.create(), StrikethroughExtension.create(),
                    TaskListItemsExtension.create(), InsExtension.create()))
            .build();

    private static Doc parse(String markdown) {
        List<Node> out = new ArrayList<>();
        // The visitor writes every node it emits for the top-level document into out.
        PARSER.parse(markdown).accept(new MarkdownVisitor(out::add));
        // Only the Doc itself should reach the sink, because its children are mapped by nested
        // visitors and end up inside it; any other count means a child escaped.
        assertThat(out).hasSize(1);
        return (Doc) out.get(0);
    }

    @Test
    void markdownBecomesTheMatchingDocument() {
        Doc doc = parse("""
                # Title

                Some *em*, **strong**, ~~gone~~, `code` and [a link](https://example.com "T").

                - one
                - two

                3. three

                | A | B |
                |---|---|
                | 1 | 2 |

                ```java
                int x;
                ```
                """);

        // "3." keeps its start number, the header row becomes th cells, the link keeps its title
        // "T", and the fence's trailing newline is dropped from the code.
        assertThat(doc).isEqualTo(Doc.doc(
                Heading.heading(1, "Title"),
                p(text("Some "), text("em", Em.em()), text(", "), text("strong", Strong.strong()), text(", "),
                        text("gone", Strike.strike()), text(", "), Code.code("code"), text(" and "),
                        text("a link", Link.link("https://example.com").title("T")), text(".")),
                ul(li(p("one")), li(p("two"))),
                ol(3).content(li(p("three"))),
                Table.table(TableRow.tr(th(p("A")), th(p("B"))), TableRow.tr(td(p("1")), td(p("2")))),
                CodeBlock.codeBlock("int x;").language("java")));
    }

    @Test
    void taskListsKeepTheirCheckedState() {
        // The task list is expected as the first node of the document.
        TaskList list = (TaskList) parse("- [x] done\n- [ ] open\n").content().get(0);

        assertThat(list.content()).extracting(item -> ((TaskItem) item).state())
                .containsExactly(TaskItem.State.DONE, TaskItem.State.TODO);
        // The item's text sits directly in the task item, with no paragraph around it.
        assertThat(((TaskItem) list.content().get(0)).content()).containsExactly(text("done"));
    }

    @Test
    void anImageInAParagraphStandsAsMediaBetweenParagraphs() {
        // The image splits its paragraph: the text on each side keeps its space and becomes its
        // own paragraph, with the media between them.
        Doc doc = parse("before ![alt text](https://example.com/i.png) after\n");

        assertThat(doc.content()).containsExactly(
                p(text("before ")),
                MediaSingle.mediaSingle(Media.externalMedia("https://example.com/i.png").alt("alt text")),
                p(text(" after")));
    }

    @Test
    void softBreaksBecomeSpacesAndHtmlBreaksHardBreaks() {
        Doc doc = parse("a\nb<br>c\n");

        // The soft break is expected as a separate " " text, not merged with its neighbours, and
        // the inline HTML <br> becomes a hard break.
        assertThat(doc.content()).containsExactly(p(text("a"), text(" "), text("b"), HardBreak.br(), text("c")));
    }

    @Test
    void anEmptyListItemHoldsAnEmptyParagraph() {
        Doc doc = parse("- one\n-\n");

        // The bare "-" item is expected to hold an empty paragraph.
        assertThat(doc.content()).containsExactly(ul(li(p("one")), li(p())));
        // validate() is run on the whole document to check that the filled-in item meets the
        // model's rules.
        doc.validate();
    }

    @Test
    void anEmptyFencedCodeBlockKeepsItsLanguage() {
        // Even with no code lines, the language from the info string stays on the empty code
        // block.
        assertThat(parse("```java\n```\n").content()).containsExactly(CodeBlock.codeBlock().language("java"));
    }

    @Test
    void aLinkWithoutDestinationLeavesItsTextUnlinked() {
        // An empty () destination gives no link mark, and the link text remains a separate,
        // unmarked text node.
        assertThat(parse("see [text]() here\n").content()).containsExactly(p(text("see "), text("text"), text(" here")));
    }
}
