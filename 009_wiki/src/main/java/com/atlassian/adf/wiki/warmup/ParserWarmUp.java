/*
 * Builds one fixed string of wiki markup by appending sample text to a single StringBuilder, with
 * the constructor calling each add method in a set order. The helpers line, block and blocks
 * decide the layout: a line ends with '\n', and a block ends with an extra empty line. The samples
 * include unterminated macros, mixed CR and LF line endings and nested constructs. The static
 * wiki() method builds a new instance on every call and returns the finished text.
 */
package com.atlassian.adf.wiki.warmup;

/**
 * Produces some ADF wiki markup that exercises a variety of paths in the grammar and returns it as a String.
 */
class ParserWarmUp {
    /**
     * This is only the builder's starting capacity. The builder grows past it if the text is
     * longer, so the value changes how often memory is reallocated but never the output.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * The builder is written only while the constructor runs. When construction ends, it holds the
     * complete markup that wiki() returns.
     */
    private final StringBuilder sb;

    /**
     * The call order here sets the order of sections in the output. No add method reads what
     * another wrote, so reordering or removing a call changes the text without breaking the
     * others.
     */
    private ParserWarmUp() {
        sb = new StringBuilder(BUFFER_SIZE);

        addBulletListsAndOrderedLists();
        addBlockquotes();
        addCitations();
        addCommonFormats();
        addDashes();
        addEmojis();
        addForceLineBreaks();
        addHeadings();
        addIssueKeys();
        addLinkFormats();
        addLinkTexts();
        addLists();
        addMacros();
        addMedia();
        addMediaGroups();
        addTables();
    }

    /**
     * Each call runs every add method again on a new builder, so repeated calls return equal
     * strings. WarmUp.parse calls this once, before its loop, so the text is not rebuilt on every
     * iteration.
     */
    static String wiki() {
        return new ParserWarmUp().sb.toString();
    }

    private void line() {
        sb.append('\n');
    }

    /**
     * The argument is appended unchanged. An argument with an embedded '\n' or '\r' therefore
     * spans several physical lines before the terminating '\n'.
     */
    private void line(String s) {
        sb.append(s).append('\n');
    }

    /**
     * Writes each argument as a line and then an empty line. For example, block("a", "b") appends
     * "a\nb\n\n", and a call with no arguments appends just "\n".
     */
    private void block(String... lines) {
        for (String line : lines) {
            line(line);
        }
        line();
    }

    /**
     * Each argument becomes its own block. For example, blocks("x", "y") appends "x\n\ny\n\n",
     * with a blank line after every entry.
     */
    private void blocks(String... blocks) {
        for (String block : blocks) {
            block(block);
        }
    }

    private void addBulletListsAndOrderedLists() {
        block(
                "# Item 1",
                "* h2. Item 2",
                "# Item {code,3",
                "#* bq.Item 3a",
                "#* Item {{3b}}",
                "# h2.Item 4 [~foo]"
        );
        // The last entry builds twenty-one '#' characters followed by " foo".
        block(
                "* Item A",
                "* Item *B*",
                "* Item {color:red}C{color}",
                "*# Item C1",
                "  foo",
                "  bar",
                "* Item D",
                "#".repeat(21) + " foo"
        );
        // Because blocks is used, a blank line separates every entry. The {quote} opened in the
        // first entry is closed only in the last, after paragraphs and "----" lines in between.
        blocks(
                "{quote}foo",
                "----",
                "bar",
                "----",
                "baz{quote}"
        );
        block(
                "| #item1",
                " more",
                "#| text"
        );
        block(
                "- foo",
                "---- bar",
                "- baz",
                "----",
                "foo",
                "- bar"
        );
    }

    private void addBlockquotes() {
        block("bq. foo *bold* bar");
        // Emits six blocks, one per heading level. For example, level 3 gives "bq.h3. x (!) -- x
        // 3".
        for (int level = 1; level <= 6; level++) {
            block("bq.h" + level + ". x (!) -- x " + level);
        }
        // The third entry holds an embedded newline, so that single block contains the two lines
        // "bq.# item 1" and "#item 2".
        blocks(
                "bq.",
                "{quote}foo{quote}",
                "bq.# item 1\n#item 2",
                "bq. foo {panel}panel{panel} bar"
        );
    }

    private void addCitations() {
        block(
                "??foo?? bar",
                "foo ??bar??",
                "foo ??bar?? baz"
        );
    }

    private void addCommonFormats() {
        block(
                "*{xyzzy}foo*",
                "*\\[ foo*",
                "*foo \\[ bar*",
                "*{anchor:foo}bar*",
                "*{panel}panel{panel}*",
                "*foo*bar",
                "foo*bar*",
                "*{color:red} {color}*",
                "{{foo *bar* baz !image.png!}}",
                "-foo [link|http://example.com] bar-",
                "-foo [link|bar- baz",
                "foo *strong* _em_ +underline+ -strike- bar",
                "foo {color:red}red{color} ??citation?? ^sup^ ~sub~ {{code}} bar",
                "_foo *strong* bar",
                "*foo _em_ +underline+ -strike- bar*",
                "*foo {color:red}red{color} ??citation?? ^sup^ ~sub~ {{code}} bar*"
        );
    }

    private void addDashes() {
        block(
                "- foo",
                "-- bar",
                "- baz"
        );
        blocks(
                "-- foo",
                "---foo",
                "--- foo",
                "----. foo",
                "---- foo",
                "foo -- bar",
                "foo --- bar",
                "foo ----bar",
                "foo ---- bar",
                "foo ----- bar",
                "foo ------ bar"
        );
    }

    private void addEmojis() {
        block(
                ":) :( :P :p :D :-) :-( :-P :-p :-D ;) ;-)",
                "(y) (n) (i) (/) (x) (!) (+) (-) (?) (*)",
                "(*y) (*r) (*g) (*b)",
                "(on) (off) (flagon) (flagoff)",
                ": ; ( :Z :- :-Z ;Z ;-Z (Z) (+Z) (* (*y (*z) (oZ) (onZ (flagoZ (flagonZ"
        );
    }

    private void addForceLineBreaks() {
        // The first string starts with '\n', so this block opens with an empty line. Each Java
        // "\\\\" becomes two backslashes in the output, and the final "\\" leaves one trailing
        // backslash after "foo".
        block(
                "\n\\\\\nfoo \\\\ bar\n\\\\foo\\",
                "{panel} " + "\\\\" + "foo{panel}"
        );
    }

    private void addHeadings() {
        // Levels h1 to h6 appear with and without a space after the dot, plus "h7. foo", which is
        // one level past the range the blockquote loop above produces.
        blocks(
            "h1. {panel}foo{panel}",
            "h2. foo {panel}bar{panel}",
            "h3.{panel}bar{panel} baz",
            "h4.foo",
            "h5. foo",
            "h6. foo",
            "h7. foo"
        );
    }

    private void addIssueKeys() {
        // "FOO-1" is registered as an inline card in WarmUp.transformer(), but "FOO-7" and "X-1"
        // are not, so both the mapped and unmapped cases of the same shapes appear here.
        block(
                "X-1",
                "FOO-1",
                "FOO-1X",
                "FOO-7",
                "[X-1]",
                "(FOO-1)",
                "[FOO-1]",
                "[FOO-7]",
                "http://jira.example/browse/FOO-1",
                "http://jira.example/browse/FOO-1#icft=",
                "http://jira.example/browse/FOO-1#icft=FOO-1"
        );
    }

    private void addLinkFormats() {
        block(
                "[FOO-1|http://jira.example/browse/FOO-1|smart-card]",
                "[FOO-1|http://jira.example/browse/FOO-1|smart-link]",
                "[FOO-1|http://jira.example/browse/FOO-1|smart-embed]",
                "[!image.png!|http://jira.example/browse/FOO-1|smart-embed]",
                "[!image.png|width=300!|http://jira.example/browse/FOO-1|smart-embed]",
                "[!foo|http://jira.example/browse/FOO-1|smart-embed]",
                "[foo|http://jira.example/browse/FOO-1?query=!|smart-embed]",
                "[foo^|http://jira.example/browse/FOO-1?query=!|smart-embed]",
                "[mailto:foo@example.com]",
                "[foo:$1]",
                "[foo@bar]",
                "[{noformat}foo{noformat}|http://example.com]"
        );
    }

    private void addLinkTexts() {
        block(
                "jamf",
                "httP://example.com",
                "https://example.com/",
                "foo https://example.com/Hello\\+World",
                "foo https://example.com/Hello\\+World\\+bar; baz",
                "foo https://example.com/Hello\\+World\\+ bar"
        );
    }

    private void addLists() {
        block(
                "foo",
                "# 1",
                "## 1.1",
                "## 1.2",
                "** a.a",
                "# 4"
        );
    }

    private void addMacros() {
        addAdfMacros();
        addAnchorMacros();
        addBrokenMacros();
        addCodeMacros();
        addColorMacros();
        addNoformatMacros();
        addPanelMacros();
    }

    private void addAdfMacros() {
        // The text block drops its common indentation, and strip() removes the trailing newline.
        // The block therefore starts exactly at "{adf:display=block}", and its last line is
        // "{adf}".
        block(
                """
                        {adf:display=block}
                        {
                          "type": "paragraph"
                        }
                        {adf}
                        """.strip()
        );
        block(
                """
                        foo {adf:display=inline}{
                        {
                          "type": "hardBreak"
                        }
                        }{adf}
                        """.strip()
        );
        // The concatenation gives "{adf:display=block}{adf}", with an empty body. The next line
        // puts non-JSON text between the same tags.
        block("{adf:display=block}" + "{adf}");
        block("{adf:display=block}" + "garbage" + "{adf}");
    }

    private void addAnchorMacros() {
        block("foo {anchor:fragment} bar");
    }

    /**
     * Input that can be parsed by the syntax error recovery code paths.
     */
    private void addBrokenMacros() {
        block("{code,foo}bar{code}");
        // "{code:js" is never closed, and the following "foo" line is the last content before the
        // block's blank line.
        block("{code:js", "foo");
        block("| foo {color:| bar |");
    }

    private void addCodeMacros() {
        blocks(
                "{code}foo{code}",
                "{code:js}foo{code}",
                "{code:javascript}foo{code}",
                "{code:xyzzy}foo{code}"
        );
    }

    private void addColorMacros() {
        block(
                "foo {color:red}red{color} bar",
                "foo {color:#ff0}ff0{color} bar",
                "foo {color:#ff0000}ff0000{color} bar",
                "foo {color:foo}foo{color} bar",
                // Escaped {color}
                "foo {color:foo}foo\\{color}{color} bar"
        );
    }

    private void addNoformatMacros() {
        block("{noformat}foo{noformat}");
    }

    private void addPanelMacros() {
        // One block puts a panel macro between table pipes, and the other has an opening and
        // closing panel tag with no content.
        block("|{panel}|");
        block("{panel}{panel}");
    }

    private void addMedia() {
        // The "original1" names match the media mapping registered in WarmUp.transformer(), so the
        // width variants reach a configured conversion. "image.png" and the URL form have no
        // mapping.
        block(
                "!image.png!",
                "!image.png|alt=foo!",
                "!image.png|alt=\"foo bar\"!",
                "!original1!",
                "!original1|width=50!",
                "!original1|width=50%!",
                "!original1|width=300%!",
                "!original1|width=foo!",
                "!http://example.com/image.png!"
        );
    }

    private void addMediaGroups() {
        // These are separate blocks, so the lone attachment and "foo" are each followed by a blank
        // line before the grouped attachments.
        block("[^image.png]");
        block("foo");
        block(
                "[^image.png]",
                "[^original1] [^original2] [^original3]"
        );
        // The first line ends with two backslashes after "[^file1.txt]", and "[~original]" matches
        // the mention registered in WarmUp.transformer().
        block(
                "[^image.png] [~original] [^file1.txt]\\\\",
                "[^file2.txt]"
        );
    }

    private void addTables() {
        block(
                "|| || ||",
                "| | |"
        );
        block(
                "| (!) foo (!) |",
                "| -foo [bar- baz|http://example.com] | foo",
                "| -foo !image.png|alt=\"bar- baz\"! |",
                "| [foo |",
                "| !foo |",
                "| !image.png|width=50! |",
                "|foo"
        );
        block(
                "|| foo || || *bar* || {{baz}} || {color:red}red{color}",
                "|| !foo || {code}bar{code} || # foo",
                "# {{bar}}",
                "# baz||"
        );
        block("|foo \\| bar|");
        block("{quote}|foo|bar{quote}");
        // The "\r" inside the first string is followed later by the '\n' that line() appends. This
        // gives a bare CR mid-line, then an empty line from "", then the closing "|baz{quote}".
        block(
                "{quote}|foo\r|bar|",
                "",
                "|baz{quote}"
        );
        // Entries ending in "\r" become CR LF pairs once line() adds '\n', while the others end in
        // a bare LF. This mixes both line endings around a tab-indented ADF macro that sits
        // directly after table rows.
        block(
                "|foo|bar\r",
                "\r",
                "{adf:display=block}{",
                "\t\"type\":\"nestedExpand\",",
                "\t\"content\":[",
                "\t\t{\"type\":\"paragraph\"}",
                "\t],",
                "\t\"attrs\":{\"title\":\"My Title\"}",
                "}{adf}\r",
                "bar"
        );
    }
}
