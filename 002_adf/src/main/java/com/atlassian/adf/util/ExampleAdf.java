/*
 * Builds one sample document with the node and mark factories, covering headings, styled and
 * linked text, mentions, emoji, dates, status, inline cards, both list kinds, code, quote, panel,
 * table, rule and single media. exampleAdf is its only entry point.
 */
package com.atlassian.adf.util;

import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Date;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.Emoji;
import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.InlineCard;
import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.MediaSingle;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.model.node.Panel;
import com.atlassian.adf.model.node.Rule;
import com.atlassian.adf.model.node.Status;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableRow;

import static com.atlassian.adf.model.mark.Em.em;
import static com.atlassian.adf.model.node.BulletList.ul;
import static com.atlassian.adf.model.node.Doc.doc;
import static com.atlassian.adf.model.node.ListItem.li;
import static com.atlassian.adf.model.node.OrderedList.ol;
import static com.atlassian.adf.model.node.Paragraph.p;
import static com.atlassian.adf.model.node.TableCell.td;
import static com.atlassian.adf.model.node.TableHeader.th;
import static com.atlassian.adf.model.node.Text.text;

/**
 * One example document that uses many node and mark types, for round-trip kits and warm-up runs.
 */
public final class ExampleAdf {
    /**
     * Private, so the class is used only through exampleAdf.
     */
    private ExampleAdf() {
    }

    /**
     * Builds a new copy of the example each time, so callers may change it freely.
     */
    public static Doc exampleAdf() {
        // The blocks appear in the order they are passed to doc. The table has a header row and a
        // data row, so it passes Table's rule that a table must have rows. The media single holds
        // one file media with size and alt text, and the code block sets a language.
        return doc(
                Heading.heading(1, "Example document"),
                p(text("Plain, "), text("bold", Strong.strong()), text(", "), em("italic"), text(" and "),
                        text("a link", Link.link("https://example.com/")), HardBreak.br(),
                        Mention.mention("user-1").text("Someone"), text(" "), Emoji.emoji(":smile:"),
                        text(" "), Date.date("86400000"), text(" "), Status.status("in progress", Status.Color.BLUE),
                        text(" "), InlineCard.inlineCard("https://example.com/browse/EX-1")),
                ul(li("first"), li("second")),
                ol(li("one"), li("two")),
                CodeBlock.codeBlock("print('hi')").language("python"),
                Blockquote.blockquote("Quoted text"),
                Panel.panel(Panel.PanelType.NOTE, p("A note")),
                Table.table(TableRow.tr(th("Name"), th("Value")), TableRow.tr(td("a"), td("1"))),
                Rule.hr(),
                MediaSingle.mediaSingle(Media.fileMedia("media-1", "collection-1").size(200, 100).alt("picture")));
    }
}
