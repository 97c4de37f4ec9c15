/*
 * Checks WikiMarkupTransformer end to end. It parses one sample into the document that expected()
 * builds, encodes that document back, and round-trips it. Narrower cases then cover literal and
 * escaped text, issue keys, adf macros, lists, macros, citations, link schemes and the node-count
 * limit.
 */
package com.atlassian.adf.wiki;

import com.atlassian.adf.gson.AdfGson;
import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.mark.TextColor;
import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.CodeBlock;
import com.atlassian.adf.model.node.Date;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.InlineCard;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.model.node.OrderedList;
import com.atlassian.adf.model.node.Panel;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableCell;
import com.atlassian.adf.model.node.TableHeader;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.Emoji;
import com.atlassian.adf.wiki.encoder.nodes.TextEncoder;
import com.atlassian.adf.wiki.ex.ConversionException;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.limits.LimitEnforcer;
import com.atlassian.adf.wiki.warmup.WarmUp;
import org.junit.jupiter.api.Test;

import static com.atlassian.adf.model.node.Doc.doc;
import static com.atlassian.adf.model.node.Paragraph.p;
import static com.atlassian.adf.model.node.Text.text;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class WikiMarkupTransformerTest {
    /**
     * A heading, strong and em text, a titled link, a mention, a nested bullet list, a table with
     * a header row and a panel coloured as a note; expected() must change along with it.
     */
    private static final String WIKI = "h2. Title\n\n"
            + "Some *bold* and _it_ with [a link|https://example.com] for [~alice]\n\n"
            + "* one\n** nested\n\n"
            + "||H||\n|c|\n\n"
            + "{panel:bgColor=#eae6ff}inside{panel}";

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
     * its own transformer, and mentions or cards registered in one test never reach another.
     */
    private final WikiMarkupTransformer transformer = WikiMarkupTransformer.using(new AdfGson().jsonParser());

    private static Doc expected() {
        // The mention keeps only the id that the tests register for "alice"; its text and access
        // level are empty strings.
        return doc(
                Heading.heading(2, "Title"),
                p(text("Some "), text("bold", Strong.strong()), text(" and "), text("it", Em.em()), text(" with "),
                        text("a link", Link.link("https://example.com")), text(" for "),
                        Mention.mention("id-1").text("").accessLevel("")),
                BulletList.ul(ListItem.li(p("one"), BulletList.ul(ListItem.li("nested")))),
                Table.table(TableRow.tr(TableHeader.th(p(text("H", Strong.strong())))), TableRow.tr(TableCell.td("c")))
                        .isNumberColumnEnabled(false).layout(Table.Layout.DEFAULT),
                Panel.panel(Panel.PanelType.NOTE, p("inside")));
    }

    @Test
    void parsesHeadingsMarksListsTablesPanelsLinksAndMentions() {
        // Registering alice before parsing is what lets [~alice] resolve to the mention with id
        // id-1.
        transformer.context().conversion().mention("alice", "id-1");

        assertThat(transformer.parse(WIKI).toMap()).isEqualTo(expected().toMap());
    }

    @Test
    void encodesTheDocumentAsWikiMarkup() {
        transformer.context().conversion().mention("alice", "id-1");

        // The encoder writes the header's strong mark as *H* and puts the panel's content on its
        // own line. The expected markup therefore differs from WIKI in just those two places.
        assertThat(transformer.encode(expected())).isEqualTo(WIKI
                .replace("||H||", "||*H*||")
                .replace("{panel:bgColor=#eae6ff}inside{panel}", "{panel:bgColor=#eae6ff}\ninside\n{panel}"));
    }

    @Test
    void encodedMarkupParsesBackToTheSameDocument() {
        // No mention is registered here, so the check is that whatever the encoder writes for id-1
        // parses back to the same id.
        Doc doc = expected();

        assertThat(transformer.parse(transformer.encode(doc)).toMap()).isEqualTo(doc.toMap());
    }

    @Test
    void unclosedAndEscapedMarkupStaysText() {
        // The unclosed opening * stays literal, each backslash-escaped * becomes a plain asterisk,
        // and the lone - before x does not start strike text.
        assertThat(transformer.parse("*not bold and \\*escaped\\* and -x").toMap())
                .isEqualTo(doc(p("*not bold and *escaped* and -x")).toMap());
        // With IMPROVED_ESCAPING the expected output escapes the first * and the [ of [^file] but
        // leaves the second * as it is, and it still parses back to the same literal text.
        transformer.context().enable(TextEncoder.IMPROVED_ESCAPING);
        Doc literal = doc(p("a *star* and [^file]"));
        assertThat(transformer.encode(literal)).isEqualTo("a \\*star* and \\[^file]");
        assertThat(transformer.parse(transformer.encode(literal)).toMap()).isEqualTo(literal.toMap());
    }

    @Test
    void issueKeysBecomeCardsOnlyWhenRegisteredAndUnknownNodesTravelAsAdfMacros() {
        // Only FOO-1 is registered, so it becomes an inline card, while FOO-2 stays in a text node
        // together with the space before it.
        transformer.context().conversion().inlineCard("FOO-1", "http://jira.example/browse/FOO-1");
        assertThat(transformer.parse("FOO-1 FOO-2").toMap())
                .isEqualTo(doc(p(InlineCard.inlineCard("http://jira.example/browse/FOO-1"), text(" FOO-2"))).toMap());

        // The date node is encoded inside an {adf:display=inline} macro, and parsing that macro
        // gives the same node back.
        Doc withDate = doc(p(text("due "), Date.date("86400000")));
        String wiki = transformer.encode(withDate);
        assertThat(wiki).startsWith("due {adf:display=inline}");
        assertThat(transformer.parse(wiki).toMap()).isEqualTo(withDate.toMap());
    }

    @Test
    void warmUpParsesAndEncodesItsSamples() {
        WarmUp warmUp = WarmUp.newWarmUp(new AdfGson().jsonParser());

        // A count of 2 runs without error, while 0 is refused with IllegalArgumentException.
        assertThatCode(() -> warmUp.warmUp(2)).doesNotThrowAnyException();
        assertThatThrownBy(() -> warmUp.warmUp(0)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void listsNestAndChangeTypeAndMacrosKeepTheirContent() {
        // "*#" nests an ordered list inside the bullet item; the following "# c" at depth one ends
        // the bullet list and starts a separate ordered list that begins at 1.
        assertThat(transformer.parse("* a\n*# b\n# c").toMap()).isEqualTo(doc(
                BulletList.ul(ListItem.li(p("a"), OrderedList.ol(1).content(ListItem.li("b")))),
                OrderedList.ol(1).content(ListItem.li("c"))).toMap());
        // The code macro takes its language from the text after the colon, and color:red becomes
        // the hex colour #ff0000.
        assertThat(transformer.parse("{code:java}\nint x;\n{code}\n{color:red}hot{color}").toMap()).isEqualTo(doc(
                CodeBlock.codeBlock("int x;").language("java"),
                p(text("hot", TextColor.textColor("#ff0000")))).toMap());
        // A {code} macro that never closes is kept as literal text.
        assertThat(transformer.parse("{code}never closed").toMap()).isEqualTo(doc(p("{code}never closed")).toMap());
    }

    @Test
    void blockMarkupInsideInlineMarkupStaysText() {
        assertThat(transformer.parse("the _# of items_ is 3").toMap())
                .isEqualTo(doc(p(text("the "), text("# of items", Em.em()), text(" is 3"))).toMap());
        // h2., ---- and # stay literal inside em, strong and colour marks; the four dashes keep
        // their count.
        assertThat(transformer.parse("_h2. x_ *----* {color:red}# x{color}").toMap()).isEqualTo(doc(p(
                text("h2. x", Em.em()), text(" "), text("----", Strong.strong()), text(" "),
                text("# x", TextColor.textColor("#ff0000")))).toMap());
        // HEADING is among MonospaceParser.IGNORE_TOKEN_TYPES, so "h1. x" stays text with the code
        // mark.
        assertThat(transformer.parse("{{h1. x}}").toMap()).isEqualTo(doc(p(text("h1. x").code())).toMap());
    }

    @Test
    void citationRoundTripsAsCitation() {
        Doc cited = transformer.parse("a ??cite??");

        // Parsing puts the citation marker before "cite", and encoding turns that prefix back into
        // ??cite??.
        assertThat(cited.toMap()).isEqualTo(doc(p(text("a "), text("\u2014 cite", Em.em()))).toMap());
        assertThat(transformer.encode(cited)).isEqualTo("a ??cite??");
    }

    @Test
    void emojiWithoutEmoticonTravelsAsAdfMacro() {
        Doc smile = doc(p(text("hi "), Emoji.emoji(":smile:")));
        String wiki = transformer.encode(smile);

        // An emoji with no emoticon form is encoded inside an {adf:display=inline} macro and
        // parses back to the same node.
        assertThat(wiki).startsWith("hi {adf:display=inline}");
        assertThat(transformer.parse(wiki).toMap()).isEqualTo(smile.toMap());
    }

    @Test
    void ircAndFtpsLinksBecomeLinkedText() {
        // Bare irc and ftps URLs become text linked to themselves.
        assertThat(transformer.parse("chat irc://irc.example.org/room").toMap()).isEqualTo(doc(p(text("chat "),
                text("irc://irc.example.org/room", Link.link("irc://irc.example.org/room")))).toMap());
        assertThat(transformer.parse("get ftps://files.example.com/a.zip").toMap()).isEqualTo(doc(p(text("get "),
                text("ftps://files.example.com/a.zip", Link.link("ftps://files.example.com/a.zip")))).toMap());
    }

    @Test
    void nodeCountLimitIsEnforced() {
        String wiki = "a *b* c";

        // "a *b* c" gives three nodes, "a ", the strong "b" and " c", so a limit of 3 passes, and
        // a limit of 2 throws with a message naming that limit.
        assertThat(TextParser.textParser(wiki, transformer.context(), LimitEnforcer.maxNodes(3)).parse()).hasSize(3);
        assertThatThrownBy(() -> TextParser.textParser(wiki, transformer.context(), LimitEnforcer.maxNodes(2)).parse())
                .isInstanceOf(ConversionException.AdfNodeCountLimitExceeded.class)
                .hasMessageContaining("limit of 2 nodes");
    }
}
