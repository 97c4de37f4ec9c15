/*
 * Converts one HTML text node into at most one ADF Text node. parseText turns the current
 * HtmlParser styles into marks and takes either the raw text or a whitespace-collapsed copy,
 * depending on keepWhitespace. It then applies any text-transform using the parser locale and
 * drops the result if it is empty. CollapseWhitespace does the collapsing when a no-break space is
 * present.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.mark.BackgroundColor;
import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.mark.Strike;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.mark.TextColor;
import com.atlassian.adf.model.mark.Underline;
import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.util.Char;
import com.atlassian.adf.util.Colors;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jsoup.nodes.TextNode;

/**
 * Class handling the parsing of HTML text nodes into ADF text, applying the text marks
 * derived from the current styles.
 */
class TextParser {
  static Stream<Text> parseText(final HtmlParser parser, final TextNode html) {

    final List<TextMark> marks = styleMarks(parser);
    // keepWhitespace keeps every character of the node, including line breaks and repeated spaces.
    String text = parser.keepWhitespace() ? html.getWholeText() : collapseWhitespace(html);
    text = transform(parser, text);
    // Text that ends up empty produces no node at all.
    return Stream.of(text)
        .filter(s -> !s.isEmpty())
        .map(s -> applyStyleMarks(Text.text(s), marks));
  }

  private static String collapseWhitespace(final TextNode html) {

    final String raw = html.getWholeText();
    // 160 is the no-break space
    if (raw.indexOf(160) == -1) {
      // No &nbsp; found so safe to call the default logic
      return html.text();
    }

    // Scanning starts at the first Char.isSpace character; if there is none, the text is returned
    // unchanged.
    for (int i = 0; i < raw.length(); i++) {
      if (Char.isSpace(raw.charAt(i))) {
        return new CollapseWhitespace(raw, i).process();
      }
    }

    return raw;
  }

  /**
   * Each recognised style adds at most one mark, in the styles' iteration order; unrecognised
   * properties are ignored.
   */
  private static List<TextMark> styleMarks(final HtmlParser htmlParser) {

    final Styles styles = htmlParser.styles();
    if (styles.isEmpty()) {
      return List.of();
    }

    final List<TextMark> marks = new ArrayList<>();
    styles.forEach((k, v) -> {
      switch (k) {
        // Colour values that normalizeHexColor cannot turn into a hex colour add no mark.
        case "background-color" -> Colors.normalizeHexColor(v)
            .ifPresent(color -> marks.add(BackgroundColor.backgroundColor(color)));
        case "color" -> Colors.normalizeHexColor(v)
            .ifPresent(color -> marks.add(TextColor.textColor(color)));
        case "font-style" -> {
          if ("italic".equals(v)) {
            marks.add(Em.em());
          }
        }
        case "font-weight" -> {
          // Only the keyword bold counts; numeric weights add no mark.
          if ("bold".equals(v)) {
            marks.add(Strong.strong());
          }
        }
        case "text-decoration" -> {
          // Only a single exact value matches, so a value listing both line-through and underline
          // adds neither mark.
          switch (v) {
            case "line-through" -> marks.add(Strike.strike());
            case "underline" -> marks.add(Underline.underline());
            default -> {
            }
          }
        }
        default -> {
        }
      }
    });

    return marks;
  }

  private static Text applyStyleMarks(final Text text, final List<TextMark> marks) {
    for (final TextMark mark : marks) {
      // Marks the text does not allow are skipped rather than causing a failure.
      text.markIfAllowed(mark);
    }

    return text;
  }

  private static String transform(final HtmlParser parser, final String text) {
    return switch (parser.styles().get("text-transform").orElse("")) {
      // Case mapping follows the parser locale; any other text-transform value leaves the text as
      // it is.
      case "uppercase" -> text.toUpperCase(parser.locale());
      case "lowercase" -> text.toLowerCase(parser.locale());
      default -> text;
    };
  }

  /**
   * Each run of spaces becomes one ' ', a trailing run too, so a space before the next element
   * stays. For example, " a  b  " becomes " a b ".
   */
  static class CollapseWhitespace {
    private final String raw;
    private final StringBuilder sb;
    /**
     * Start index of the current run of non-space characters not yet copied, or -1 while inside a
     * run of spaces.
     */
    private int mark;
    /**
     * Index being scanned; it starts at the first space, so the scan begins inside a run of
     * spaces.
     */
    private int pos;

    CollapseWhitespace(final String raw, final int firstSpace) {
      this.mark = -1;
      this.raw = raw;
      this.sb = new StringBuilder(raw.length());
      this.pos = firstSpace;
    }

    String process() {
      // Everything before the first space is copied verbatim.
      if (pos > 0) {
        sb.append(raw, 0, pos);
      }
      final int len = raw.length();

      while (++pos < len) {
        if (Char.isSpace(raw.charAt(pos))) {
          if (mark == -1) {
            continue;
          }
          sb.append(raw, mark, pos);
          mark = -1;
        } else if (mark == -1) {
          // A word that follows a run of spaces gets exactly one space for that run, so ab, two
          // spaces, c becomes "ab c".
          sb.append(' ');
          mark = pos;
        }
      }

      // If the text ends in a word, the rest of that word is copied; if it ends in spaces, they
      // become one trailing space.
      if (mark >= 0) {
        sb.append(raw, mark, len);
      } else {
        sb.append(' ');
      }

      return sb.toString();
    }
  }
}
