/*
 * Wraps the content of an HTML inline element in one text mark. parse parses the children with the
 * current styles, then decorate walks the result, marking each Text node and descending into the
 * children of content nodes. Each constant pairs an element kind with the supplier for its mark.
 * CODE also reports the element's code language through the parser callback before parsing.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.mark.BackgroundColor;
import com.atlassian.adf.model.mark.Code;
import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.mark.Strike;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.mark.SubSup;
import com.atlassian.adf.model.mark.Underline;
import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.ContentNode;

import java.util.List;
import java.util.function.Supplier;

/**
 * Class handling the parsing of the HTML inline elements in the HTML to ADF text model {@link com.atlassian.adf.model.node.Text}.
 * It implements {@link ElementParser}.
 */
class TextMarkParser implements ElementParser {

  static final TextMarkParser CODE = new TextMarkParser(Code::code) {
    @Override
    public List<? extends Node> parse(final HtmlParser htmlParser, final org.jsoup.nodes.Element html) {
      // When CodeBlockParser finds a language it is passed on before the children are parsed;
      // CODE_WITHOUT_LANG skips this step.
      CodeBlockParser.getCodeLanguage(html).ifPresent(htmlParser.codeLanguageCallback());
      return super.parse(htmlParser, html);
    }
  };

  static final TextMarkParser CODE_WITHOUT_LANG = new TextMarkParser(Code::code);
  static final TextMarkParser EM = new TextMarkParser(Em::em);
  /**
   * Uses a fixed background colour mark rather than a dedicated mark type.
   */
  static final TextMarkParser MARK = new TextMarkParser(() -> BackgroundColor.backgroundColor("#FEDEC8"));
  static final TextMarkParser STRIKE = new TextMarkParser(Strike::strike);
  static final TextMarkParser STRONG = new TextMarkParser(Strong::strong);
  static final TextMarkParser SUB = new TextMarkParser(SubSup::sub);
  static final TextMarkParser SUP = new TextMarkParser(SubSup::sup);
  static final TextMarkParser UNDERLINE = new TextMarkParser(Underline::underline);

  /**
   * Called once per Text node, so each text gets its own mark instance.
   */
  private final Supplier<TextMark> markFactory;

  TextMarkParser(final Supplier<TextMark> markFactory) {
    this.markFactory = markFactory;
  }

  @Override
  public List<? extends Node> parse(final HtmlParser htmlParser, final org.jsoup.nodes.Element html) {
    return decorate(htmlParser.parseChildrenWithStyle(html));
  }

  List<? extends Node> decorate(final List<? extends Node> children) {
    return decorate(children, markFactory);
  }

  /**
   * Marks the nodes in place and returns the same list it was given.
   */
  static List<? extends Node> decorate(final List<? extends Node> children, final Supplier<TextMark> markFactory) {
    for (final Node child : children) {
      decorate(child, markFactory);
    }
    return children;
  }

  /**
   * Text nodes take the mark only where markIfAllowed accepts it; content nodes are walked
   * recursively, and any other node is left unchanged.
   */
  static void decorate(final Node node, final Supplier<TextMark> markFactory) {
    if (node instanceof final Text text) {
      text.markIfAllowed(markFactory.get());
    } else if (node instanceof final ContentNode<?, ?> contentNode) {
      for (final Node child : contentNode.content()) {
        decorate(child, markFactory);
      }
    }
  }
}
