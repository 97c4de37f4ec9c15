/*
 * Exercises HtmlParser end to end: each test unmarshalls an HTML string into a Doc and compares
 * its toMap() form with a Doc built by hand from the model's factory methods. Tests parameterized
 * over a boolean run once with the default parser and once after useEnhancedParser(), so their
 * expectations must hold in both modes; the other tests cover one mode only. Callbacks registered
 * on the parser, fallbackReporter and missingAttachmentReporter, collect into local lists that are
 * checked after unmarshalling.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.mark.TextColor;
import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.OrderedList;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.RichMedia;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.VAlign;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.ArrayList;
import java.util.List;

import static com.atlassian.adf.model.node.Doc.doc;
import static com.atlassian.adf.model.node.Paragraph.p;
import static com.atlassian.adf.model.node.Text.text;
import static org.assertj.core.api.Assertions.assertThat;

class HtmlParserTest {

    /**
     * Both modes map headings, bold, italic, absolute links, lists and tables the same way; the
     * relative href gives no link mark, and its text is expected inside the single plain text "
     * and rel".
     */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void blocksMarksAndUnsupportedElements(boolean enhanced) {
        List<String> unsupported = new ArrayList<>();
        // The reporter receives the name of each element the parser has no mapping for; here that
        // is "blink", whose text still ends up as a paragraph.
        HtmlParser parser = new HtmlParser().fallbackReporter(unsupported::add);
        // The return value of useEnhancedParser is ignored, so the test relies on the call
        // changing this same parser instance.
        if (enhanced) {
            parser.useEnhancedParser();
        }

        Doc doc = parser.unmarshall("<h1>Title</h1>"
                + "<p>Some <b>bold</b>, <i>it</i>, <a href=\"https://example.com\">link</a> and <a href=\"/rel\">rel</a></p>"
                + "<ul><li>one</li><li>two</li></ul><table><tr><td>cell</td></tr></table><blink>kept</blink>");

        assertThat(doc.toMap()).isEqualTo(doc(
                Heading.heading(1, "Title"),
                p(text("Some "), text("bold", Strong.strong()), text(", "), text("it", Em.em()), text(", "),
                        text("link", Link.link("https://example.com")), text(" and rel")),
                BulletList.ul(ListItem.li("one"), ListItem.li("two")),
                Table.table(TableRow.tr(TableCell.td("cell"))),
                p("kept")).toMap());
        // containsExactly also shows that none of the mapped tags, such as h1, ul or table, is
        // reported.
        assertThat(unsupported).containsExactly("blink");
    }

    @Test
    void preKeepsWhitespaceAndLanguage() {
        // The class language-java gives the code block the language java, and the doubled space
        // and final newline of the pre text are expected unchanged.
        Doc doc = new HtmlParser().unmarshall("<pre class=\"language-java\">int  x;\n</pre>");

        assertThat(doc.toMap()).isEqualTo(doc(CodeBlock.codeBlock("int  x;\n").language("java")).toMap());
    }

    @Test
    void enhancedParserTurnsStylesIntoMarksAndKeepsListStart() {
        // The colour style on the paragraph reaches all text inside it, including the span, whose
        // own style adds a strong mark after the colour; #f00 is expected as the six-digit
        // #ff0000, and start="3" gives ol(3).
        Doc doc = new HtmlParser().useEnhancedParser()
                .unmarshall("<p style=\"color:#f00\">red <span style=\"font-weight:bold\">both</span></p>"
                        + "<ol start=\"3\"><li>three</li></ol>");

        assertThat(doc.toMap()).isEqualTo(doc(
                p(text("red ", TextColor.textColor("#ff0000")), text("both", TextColor.textColor("#ff0000"), Strong.strong())),
                OrderedList.ol(3).content(ListItem.li("three"))).toMap());
    }

    @Test
    void enhancedParserResolvesAttachmentsAndReportsMissingOnes() {
        // Collects the records passed to the missing-attachment reporter during unmarshalling.
        List<MissingAttachmentCallback.MissingAttachment> missing = new ArrayList<>();
        // The cid in src is matched against the first Attachment argument; the match becomes a
        // file media with the fourth argument as its id and the collection set by collectionId.
        Doc doc = new HtmlParser().useEnhancedParser()
                .attachments(List.of(new Attachment("img1", "image/png", "a.png", "m1").collectionId("c")))
                .missingAttachmentReporter(missing::add)
                .unmarshall("<p><img src=\"cid:img1\" alt=\"pic\"><img src=\"cid:nope\" alt=\"gone\"></p>");

        // A resolved image is expected as an ALIGN_START mediaSingle, and the unresolved one as a
        // paragraph holding its alt text.
        assertThat(doc.toMap()).isEqualTo(doc(
                MediaSingle.mediaSingle(Media.fileMedia("m1", "c").alt("pic")).layout(RichMedia.Layout.ALIGN_START),
                p("gone")).toMap());
        // Exactly one record is expected, for the unknown cid "nope", carrying the alt text
        // "gone".
        assertThat(missing).containsExactly(new MissingAttachmentCallback.MissingAttachment("nope", "gone", ""));
    }

    @Test
    void enhancedParserMovesContentThatATableRejectsAfterIt() {
        // A table nested in a cell is not kept inside it: the inner table is expected after the
        // outer one, and the cell it left holds an empty paragraph.
        Doc doc = new HtmlParser().useEnhancedParser()
                .unmarshall("<table><tr><td><table><tr><td>inner</td></tr></table></td></tr>"
                        + "<tr><td>outer</td></tr></table>");

        assertThat(doc.toMap()).isEqualTo(doc(
                Table.table(TableRow.tr(TableCell.td(p())), TableRow.tr(TableCell.td("outer"))),
                Table.table(TableRow.tr(TableCell.td("inner")))).toMap());
        // When text surrounds the nested table, the text before and after it becomes two
        // paragraphs in the same cell, and the other cell of the row stays in place.
        Doc split = new HtmlParser().useEnhancedParser()
                .unmarshall("<table><tr><td>before<table><tr><td>inner</td></tr></table>after</td><td>b</td></tr></table>");
        assertThat(split.toMap()).isEqualTo(doc(
                Table.table(TableRow.tr(TableCell.td(p("before"), p("after")), TableCell.td("b"))),
                Table.table(TableRow.tr(TableCell.td("inner")))).toMap());
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void spaceBeforeAnInlineElementIsKeptWithOrWithoutNbsp(boolean enhanced) {
        HtmlParser parser = new HtmlParser();
        if (enhanced) {
            parser.useEnhancedParser();
        }

        // The space between "b" and the bold element must survive in either mode, and &nbsp; is
        // expected as U+00A0, not as a plain space.
        Doc doc = parser.unmarshall("<p>a b <b>c</b></p><p>a&nbsp;b <b>c</b></p>");

        assertThat(doc.toMap()).isEqualTo(doc(
                p(text("a b "), text("c", Strong.strong())),
                p(text("a\u00A0b "), text("c", Strong.strong()))).toMap());
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void lineBreaksStayInTheirParagraph(boolean enhanced) {
        HtmlParser parser = new HtmlParser();
        if (enhanced) {
            parser.useEnhancedParser();
        }

        // Each br must become a hard break inside the block that holds it, including a leading br;
        // inside list items, quotes and cells the inline content is also wrapped in a paragraph.
        Doc doc = parser.unmarshall("<p>line1<br>line2</p><p><br>lead</p><h2>a<br>b</h2><ul><li>c<br>d</li></ul>"
                + "<blockquote>e<br>f</blockquote><table><tr><td>g<br>h</td></tr></table>");

        assertThat(doc.toMap()).isEqualTo(doc(
                p(text("line1"), HardBreak.br(), text("line2")),
                p(HardBreak.br(), text("lead")),
                Heading.heading(2).content(text("a"), HardBreak.br(), text("b")),
                BulletList.ul(ListItem.li(p(text("c"), HardBreak.br(), text("d")))),
                Blockquote.blockquote(p(text("e"), HardBreak.br(), text("f"))),
                Table.table(TableRow.tr(TableCell.td(p(text("g"), HardBreak.br(), text("h")))))).toMap());
    }

    @Test
    void enhancedParserReadsCellSpansHeaderStylesAndImageSizes() {
        // The attachment is built without collectionId, and the second image's src is not a cid:
        // reference.
        Doc doc = new HtmlParser().useEnhancedParser()
                .attachments(List.of(new Attachment("i", "image/png", "i.png", "m")))
                .unmarshall("<table><tr><th colspan=\"2\" style=\"vertical-align: top\">H</th></tr>"
                        + "<tr><td rowspan=\"1\">c</td><td></td></tr></table>"
                        + "<p><img src=\"cid:i\" width=\"50%\" style=\"float: right\"></p>"
                        + "<p><img src=\"javascript:alert(1)\"></p>");

        // colspan maps to colspanAndColwidth with no width, vertical-align: top to VAlign.TOP, and
        // header text gains a strong mark; rowspan="1" leaves a plain cell, and the empty td gets
        // an empty paragraph. width="50%" with float: right gives a WRAP_RIGHT mediaSingle of
        // width 50, while the image without a cid: reference gives no media and leaves its
        // paragraph empty.
        assertThat(doc.toMap()).isEqualTo(doc(
                Table.table(
                        TableRow.tr(TableHeader.th(p(text("H", Strong.strong())))
                                .colspanAndColwidth(2, null).valign(VAlign.TOP)),
                        TableRow.tr(TableCell.td("c"), TableCell.td(p()))),
                MediaSingle.mediaSingle(Media.fileMedia("m", "")).layout(RichMedia.Layout.WRAP_RIGHT)
                        .widthAsPercentage(50),
                p()).toMap());
    }
}
