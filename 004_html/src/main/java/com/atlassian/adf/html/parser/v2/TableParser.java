/*
 * Turns an HTML table element into ADF nodes. It first checks for a layout-only "Indent" table
 * that wraps a single paragraph or heading. If it finds one, it returns just that block with an
 * Indentation mark instead of a table. Any other table goes to TableBlockParser, whose
 * parseChildren records the first caption as centred paragraph content and notes whether it sits
 * at the bottom. parse reads those fields only after the delegate has run, then places the caption
 * before or after the table nodes.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.mark.Indentation;
import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Table;
import com.atlassian.adf.model.node.TableRow;
import com.atlassian.adf.model.node.type.Marked;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.jsoup.select.Elements;

/**
 * Class handling the parsing of the HTML table elements in the HTML to ADF table {@link com.atlassian.adf.model.node.Table}.
 */
class TableParser implements ElementParser {

  private static final String TAG_CAPTION = "caption";
  private static final String TAG_TBODY = "tbody";
  private static final String TAG_TFOOT = "tfoot";
  private static final String TAG_THEAD = "thead";
  private static final String TAG_TR = "tr";
  private static final String TAG_TD = "td";
  private static final String TAG_P = "p";

  private static final Pattern REGEX_TAG_HEADER = Pattern.compile("h[1-6]");
  private static final String PADDING_LEFT = "padding-left";
  /**
   * Accepts values from 20 to 190 whose tens digit is 2, 3, 5, 6, 8 or 9, with an optional px
   * suffix; indentationFromStyle then keeps only multiples of 30, so the usable inputs are 30
   * through 180.
   */
  private static final Pattern REGEX_INDENTATION = Pattern.compile("(1?[235689]0)(?:px)?");

  /**
   * A single shared instance is enough because all per-call state lives in the TableBlockParser
   * created inside each parse.
   */
  static final TableParser TABLE = new TableParser();

  private TableParser() {
  }

  @Override
  public List<? extends Node> parse(final HtmlParser htmlParser, final org.jsoup.nodes.Element html) {

    // An Indent table yields exactly one marked paragraph or heading and no table at all.
    final Node node = checkForIndentationMark(htmlParser, html);
    if (node != null) {
      return List.of(node);
    }

    final TableBlockParser delegate = new TableBlockParser(htmlParser);
    // The delegate is created per call because parseChildren stores the caption result on it.
    final List<? extends Node> result = htmlParser.withRejectedContentDeferred(() -> delegate.parse(html));

    // caption is only filled during delegate.parse, so this check must follow that call; it stays
    // empty when there was no caption element or the caption parsed to nothing.
    if (delegate.caption.isEmpty()) {
      return result;
    }

    // caption-side bottom in the caption's own style puts the caption nodes after the table; any
    // other value, or none, puts them first.
    final Stream<List<? extends Node>> stream = delegate.captionAtBottom
        ? Stream.of(result, delegate.caption)
        : Stream.of(delegate.caption, result);
    return stream
        .flatMap(List::stream)
        .toList();
  }

  @Nullable
  private Node checkForIndentationMark(final HtmlParser htmlParser, final org.jsoup.nodes.Element table) {

    // Only tables with a border attribute set to zero are considered "Indent" tables
    if (!"0".equals(table.attr("border"))) {
      return null;
    }

    final org.jsoup.nodes.Element tbody = getOnlyChild(table, TAG_TBODY);
    // With exactly one tbody child the row is looked for inside it; otherwise the table itself
    // must have a single tr child, so a tbody beside any other element fails here.
    final org.jsoup.nodes.Element tr = getOnlyChild(tbody != null ? tbody : table, TAG_TR);
    if (tr == null) {
      return null;
    }

    final org.jsoup.nodes.Element td = getOnlyChild(tr, TAG_TD);
    if (td == null) {
      return null;
    }

    // If we were unable to determine an indentation then we didn't think that
    // it was an "Indent" table after all
    final int indentation = indentationFromStyle(td);
    // Zero means the style was missing, did not match, or gave a level outside 1 to 6.
    if (indentation == 0) {
      return null;
    }

    final org.jsoup.nodes.Element child = getOnlyChild(td);
    if (child == null) {
      return null;
    }

    // Any other element, or content that does not parse to exactly one paragraph or heading, makes
    // the table fall back to normal table parsing.
    final Marked<? extends Node, ? super Indentation> node = parseParagraphOrHeader(htmlParser, child);
    if (node != null) {
      // Example: border="0", one td with style padding-left: 60px and a single p gives that
      // paragraph marked with indentation level 2.
      return node.mark(Indentation.indentation(indentation));
    }

    return null;
  }

  @Nullable
  private Marked<? extends Node, ? super Indentation> parseParagraphOrHeader(final HtmlParser htmlParser,
      final org.jsoup.nodes.Element child) {

    // The child of a Table Cell of an "Indent" table should be a paragraph or an heading
    if (TAG_P.equals(child.tagName())) {
      return parseParagraph(htmlParser, child);
    } else if (REGEX_TAG_HEADER.matcher(child.tagName()).matches()) {
      return parseHeading(htmlParser, child);
    }

    return null;
  }

  @Nullable
  private Paragraph parseParagraph(final HtmlParser htmlParser, final org.jsoup.nodes.Element child) {

    final List<? extends Node> list = ParagraphParser.PARAGRAPH.parseToList(htmlParser, child);
    // A paragraph that parses to several nodes, or to none, is rejected so the indentation never
    // applies to partial content.
    if (list.size() != 1) {
      return null;
    }

    final Node item = list.get(0);
    return item instanceof Paragraph p ? p : null;
  }

  @Nullable
  private Heading parseHeading(final HtmlParser htmlParser, final org.jsoup.nodes.Element child) {

    // REGEX_TAG_HEADER has already ensured a tag from h1 to h6, so for h4 the second character
    // gives level 4.
    final int level = child.tagName().charAt(1) - '0';
    final List<? extends Node> list = HeadingParser.delegate(htmlParser, level).parse(child);
    if (list.size() != 1) {
      return null;
    }

    final Node item = list.get(0);
    return item instanceof Heading h ? h : null;
  }

  private int indentationFromStyle(final org.jsoup.nodes.Element html) {

    final String styleAttr = html.attr("style");
    if (styleAttr.isEmpty()) {
      return 0;
    }

    final Styles style = Styles.fromAttr(styleAttr);
    final String paddingLeft = style.get(PADDING_LEFT).orElse("");
    final Matcher matcher = REGEX_INDENTATION.matcher(paddingLeft);
    if (!matcher.matches()) {
      return 0;
    }

    int indentation;
    try {
      final int value = Integer.parseInt(matcher.group(1));
      // 90 gives 3 and 180 gives 6, while 50 passes the regex but is not a multiple of 30 and
      // yields 0.
      indentation = value % 30 == 0 ? value / 30 : 0;
    } catch (final NumberFormatException e) {
      indentation = 0;
    }

    return indentation >= 1 && indentation <= 6 ? indentation : 0;
  }

  @Nullable
  private org.jsoup.nodes.Element getOnlyChild(final org.jsoup.nodes.Element html) {
    final Elements children = html.children();
    // jsoup children() counts element children only, so text beside a single element does not stop
    // it being the only child.
    return children.size() == 1 ? children.get(0) : null;
  }

  @Nullable
  private org.jsoup.nodes.Element getOnlyChild(final org.jsoup.nodes.Element html, final String tag) {

    final org.jsoup.nodes.Element child = getOnlyChild(html);
    return child != null && tag.equals(child.tagName()) ? child : null;
  }

  /**
   * Table builder whose parseChildren both produces the rows and, as a side effect, fills caption
   * and captionAtBottom for the enclosing parse to read afterwards.
   */
  static class TableBlockParser extends BlockParser<Table, TableRow> {
    List<? extends Node> caption = List.of();
    boolean captionAtBottom = false;

    TableBlockParser(final HtmlParser htmlParser) {
      super(htmlParser, Table::table);
    }

    @Override
    List<? extends Node> parseChildren(final org.jsoup.nodes.Element html) {

      org.jsoup.nodes.Element caption = null;
      final List<org.jsoup.nodes.Element> thead = new ArrayList<>();
      final List<org.jsoup.nodes.Node> tbody = new ArrayList<>();
      final List<org.jsoup.nodes.Element> tfoot = new ArrayList<>();
      // Text nodes and every element other than thead, tfoot or caption go to the body group, so
      // output is all thead, then body, then all tfoot, whatever their source order.
      for (final org.jsoup.nodes.Node child : html.childNodes()) {
        if (child instanceof final org.jsoup.nodes.Element element) {
          switch (element.tagName()) {
            case TAG_THEAD -> thead.add(element);
            case TAG_TFOOT -> tfoot.add(element);
            case TAG_CAPTION -> {
              // Only the first caption is kept; later caption elements are dropped.
              if (caption == null) {
                caption = element;
              }
            }
            default -> tbody.add(element);
          }
        } else {
          tbody.add(child);
        }
      }

      if (caption != null) {
        final org.jsoup.nodes.Element captionNode = caption;
        final Styles styles = Styles.fromElement(caption);
        // The caption is parsed as a paragraph with text-align set to center and the current
        // background-color removed; the caption's own styles are copied in last, so an explicit
        // text-align or background-color on it wins.
        this.caption = htmlParser.styles().withStyle(
            map -> {
              map.put("text-align", "center");
              map.remove("background-color");
              styles.forEach(map::put);
            },
            () -> ParagraphParser.PARAGRAPH.parse(htmlParser, captionNode)
        );

        final String captionSide = styles.get("caption-side").orElse(null);
        this.captionAtBottom = "bottom".equals(captionSide);
      }

      return Stream.of(thead, tbody, tfoot)
          .flatMap(List::stream)
          .flatMap(htmlParser::parseNode)
          .toList();
    }
  }
}
