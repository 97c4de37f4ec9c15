/*
 * Tests model behaviour end to end: map round trips over many node types, folding by media kind,
 * rejection of bad input with specific exception types, mark limits inside table cells, plain-text
 * output, and the parse repairs for empty text. Each test builds its input with the node factories
 * or as raw maps and checks the results with AssertJ.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.ctx.Context;
import com.atlassian.adf.ctx.Feature;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.mark.BorderException;
import com.atlassian.adf.model.ex.node.CardException;
import com.atlassian.adf.model.ex.node.MediaException;
import com.atlassian.adf.model.mark.Border;
import com.atlassian.adf.model.mark.Breakout;
import com.atlassian.adf.model.mark.Indentation;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.plaintext.PlainTextTransformer;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static com.atlassian.adf.model.node.Doc.doc;
import static com.atlassian.adf.model.node.Paragraph.p;
import static com.atlassian.adf.model.node.Text.text;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class DocModelTest {

    @Test
    void documentSurvivesTheMapRoundTrip() {
        // Packs many block and inline node types into one document, so one round trip exercises
        // each parse and toMap pair.
        Doc doc = doc(
                Heading.heading(2, "Title"),
                p(text("bold", Strong.strong()), Emoji.emoji(":smile:"), Status.status("done", Status.Color.GREEN),
                        Date.date("0"), InlineCard.inlineCard("https://example.com/a")),
                MediaSingle.mediaSingle(Media.fileMedia("id1", "coll").size(640, 480).alt("pic"))
                        .widthInPixels(300).caption("A caption"),
                MediaGroup.mediaGroup(Media.externalMedia("https://example.com/x.png")),
                Table.table(TableRow.tr(TableCell.td("cell").valign(VAlign.MIDDLE))).layout(Table.Layout.DEFAULT),
                Expand.expand(p("inside"), NestedExpand.nestedExpand(p("deeper")).title("more")).title("Open"),
                BulletList.ul(ListItem.li("item")),
                TaskList.taskList("t1", TaskItem.todo("t2").content("task")),
                BlockCard.blockCard("https://example.com/b"),
                Extension.extension("key", "com.example").parameters(Map.of("a", 1)),
                LayoutSection.layoutSection(LayoutColumn.layoutColumn(50, p("left")),
                        LayoutColumn.layoutColumn(50, p("right"))));

        Doc parsed = Doc.parse(doc.toMap());

        assertThat(parsed).isEqualTo(doc);
        // Comparing the maps as well catches a field that toMap writes but equals ignores.
        assertThat(parsed.toMap()).isEqualTo(doc.toMap());
    }

    @Test
    void mediaKindsFoldToTheirOwnBranch() {
        Media file = Media.media().file().id("f").collection("c");
        Media external = Media.externalMedia("https://example.com/i.png");

        // fold takes one function per media kind (file, link, external) and applies the one that
        // matches the media, so the file media gives "file:f".
        assertThat(file.<String>fold(f -> "file:" + f.id(), l -> "link", e -> "external")).isEqualTo("file:f");
        assertThat(external.<String>fold(f -> "file", l -> "link", e -> e.url())).isEqualTo("https://example.com/i.png");
        assertThat(file.file()).isPresent();
        assertThat(external.isExternal()).isTrue();
    }

    @Test
    void invalidInputIsRejected() {
        // An unknown value for the media type must fail with UnsupportedEnumValue instead of being
        // kept.
        Map<String, ?> unknownMedia = Map.of("type", "media", "attrs", Map.of("type", "hologram", "id", "x"));
        Map<String, ?> urlAndData = Map.of("type", "blockCard",
                "attrs", Map.of("url", "https://example.com", "data", Map.of()));
        Map<String, ?> media = Media.fileMedia("a", "b").toMap();
        Map<String, ?> caption = Caption.caption("c").toMap();
        // The round-trip test accepts a media plus a caption; three items must trigger
        // TooManyContentItems.
        Map<String, ?> threeItems = Map.of("type", "mediaSingle", "content", List.of(media, caption, caption));

        assertThatThrownBy(() -> Media.FACTORY.parse(unknownMedia)).isInstanceOf(AdfException.UnsupportedEnumValue.class);
        assertThatThrownBy(() -> BlockCard.FACTORY.parse(urlAndData))
                .isInstanceOf(CardException.UrlAndDataCannotBothBeSet.class);
        assertThatThrownBy(() -> MediaSingle.FACTORY.parse(threeItems))
                .isInstanceOf(MediaException.TooManyContentItems.class);
        // A width of 150 percent is out of range, and a border size of 0 is rejected as well.
        assertThatThrownBy(() -> MediaSingle.mediaSingle(Media.fileMedia("a", "b")).widthAsPercentage(150))
                .isInstanceOf(MediaException.WidthMustBeValidPercentage.class);
        assertThatThrownBy(() -> Border.border(0)).isInstanceOf(BorderException.InvalidSize.class);
    }

    @Test
    void cardsWithTheSameAddressButOtherHostsDiffer() {
        // Expects cards whose URLs name different hosts to be unequal, even though both hosts may
        // reach the same machine.
        assertThat(InlineCard.inlineCard("http://localhost/a")).isNotEqualTo(InlineCard.inlineCard("http://127.0.0.1/a"));
    }

    @Test
    void tableCellsRestrictTheMarksOfTheirContent() {
        Paragraph indented = p("x").mark(Indentation.indentation(1));

        NestedExpand expand = NestedExpand.nestedExpand(p("y"));
        // The result is discarded, because placing the expand in a cell is what matters here: the
        // test then expects that expand to refuse a Breakout mark, while a fresh expand accepts
        // it.
        TableCell.td(expand);

        // An indented paragraph may not go into a cell.
        assertThatThrownBy(() -> TableCell.td(indented)).isInstanceOf(AdfException.class);
        assertThatThrownBy(() -> expand.mark(Breakout.wide())).isInstanceOf(AdfException.class);
        assertThat(NestedExpand.nestedExpand(p("z")).mark(Breakout.wide()).marks()).hasSize(1);
    }

    @Test
    void plainTextRendersInlineAndMediaNodes() {
        Doc doc = doc(
                p(text("Hi "), Status.status("done", "green"), text(" "), Emoji.emoji(":ok:").text("👍")),
                MediaGroup.mediaGroup(Media.fileMedia("f1", "c"), Media.fileMedia("f2", "c")));

        // The status text comes out upper-cased in brackets and the emoji as its text. Block nodes
        // are separated by a line feed, and the media group renders as a count of its files.
        assertThat(new PlainTextTransformer().marshall(doc)).isEqualTo("Hi [ DONE ] 👍\n📎 2 Files");
    }

    @Test
    void emptyTextIsDroppedOnlyWhenTheRepairIsEnabled() {
        Map<String, ?> map = Map.of("type", "doc", "version", 1, "content", List.of(Map.of("type", "paragraph",
                "content", List.of(Map.of("type", "text", "text", ""), Map.of("type", "text", "text", "kept")))));

        // Without any repair feature, the empty text node makes parsing fail.
        assertThatThrownBy(() -> Doc.parse(map)).isInstanceOf(AdfException.EmptyProperty.class);
        // With either PARSE_REPAIR_EMPTY_TEXT or PARSE_ENABLE_REPAIRS, the empty node is dropped
        // and only "kept" remains.
        assertThat(Context.withFeature(Feature.PARSE_REPAIR_EMPTY_TEXT).get(() -> Doc.parse(map)).toMap())
                .isEqualTo(doc(p("kept")).toMap());
        assertThat(Context.withFeature(Feature.PARSE_ENABLE_REPAIRS).get(() -> Doc.parse(map)).toMap())
                .isEqualTo(doc(p("kept")).toMap());
    }
}
