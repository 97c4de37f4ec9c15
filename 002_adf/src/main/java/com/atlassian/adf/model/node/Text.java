package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.mark.Code;
import com.atlassian.adf.model.mark.Em;
import com.atlassian.adf.model.mark.Link;
import com.atlassian.adf.model.mark.Strike;
import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.mark.SubSup;
import com.atlassian.adf.model.mark.TextColor;
import com.atlassian.adf.model.mark.Underline;
import com.atlassian.adf.model.mark.type.CodeTextMark;
import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.model.mark.type.TextMark;
import com.atlassian.adf.model.mark.unsupported.UnsupportedTextMark;
import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.Colors;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.awt.Color;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nullable;

/**
 * A text node: a non-empty string of text that may carry text marks.
 */
@Documentation(
    state = Documentation.State.INCOMPLETE,
    date = "2023-07-26",
    comment = "documentation around marks is unclear and omits the 'annotation' mark"
)
public class Text extends AbstractMarkedNode<Text,TextMark>
    implements CaptionContent, InlineContent {

  static Factory<Text> FACTORY = new Factory<>("text", Text.class, Text::parse);

  private String text;

  private Text(String text) {
    // Null is rejected before validateText runs. validateText is overridable and called from the
    // constructor, so an override runs before the subclass's own fields are set and must not rely
    // on them.
    this.text = validateText(Objects.requireNonNull(text, "text"));
  }

  private Text(String text, Stream<? extends TextMark> marks) {
    this(text);
    // Each mark goes through mark(), so the same restrictions apply as when adding marks one by
    // one.
    marks.forEach(this::mark);
  }

  public static Text text(String text) {
    return new Text(text);
  }

  /**
   * Create multiple {@code Text} nodes, one for each supplied string.
   */
  public static Stream<Text> text(String... text) {
    // One node per string. The stream is lazy, so an empty string only throws when the stream is
    // consumed.
    return Arrays.stream(text).map(Text::text);
  }

  /** @see #text(String...) */
  public static Stream<Text> text(Iterable<? extends String> text) {
    // Lazy as well: strings are read and validated only when the stream is consumed.
    return StreamSupport.stream(text.spliterator(), false).map(Text::text);
  }

  /** @see #text(String...) */
  public static Stream<Text> text(Stream<? extends String> text) {
    return text.map(Text::text);
  }

  public static Text text(String text, TextMark... marks) {
    return new Text(text, Arrays.stream(marks));
  }

  public static Text text(String text, Iterable<? extends TextMark> marks) {
    return new Text(text, StreamSupport.stream(marks.spliterator(), false));
  }

  public static Text text(String text, Stream<? extends TextMark> marks) {
    return new Text(text, marks);
  }

  /**
   * Copies the content of this text node.
   *
   * @return a copy of this text node
   */
  @Override
  public Text copy() {
    return parse(toMap());
  }

  /**
   * Set the contents of this text node.
   *
   * @param text the contents to be set for this text node
   * @return this {@code Text}
   * @implNote calls {@link #validateText(String)} to check that the supplied {@code text} is valid
   */
  public Text set(String text) {
    this.text = validateText(text);
    return this;
  }

  /**
   * Append some text to the existing contents of this text node.
   *
   * @param text the text to append to the existing contents of this text node
   * @return this {@code Text}
   */
  public Text append(String text) {
    // The result stays non-empty because the existing text already is.
    this.text = this.text + text;
    return this;
  }

  /**
   * Capitalize all of the text in this text node.
   *
   * @return this {@code Text}
   */
  public Text uppercase() {
    // Locale.ROOT keeps the result independent of the default locale, for example for Turkish
    // dotted and dotless i. The length may change, for example "ß" becomes "SS".
    return set(text.toUpperCase(Locale.ROOT));
  }

  /**
   * Make all of the text in this text node lowercase.
   *
   * @return this {@code Text}
   */
  public Text lowercase() {
    // Locale.ROOT for the same reason as in uppercase().
    return set(text.toLowerCase(Locale.ROOT));
  }

  /**
   * Get the text contents of this text node.
   *
   * @return a {@code String}
   */
  public String text() {
    return text;
  }

  /**
   * Returns {@code true} if this text node has the same marks as the supplied {@code other} text node.
   *
   * @param other the text node to be compared to
   * @return {@code true} if this text node has the same marks as the supplied text node;
   *         {@code false} otherwise
   */
  public boolean hasSameMarks(Text other) {
    // Compares marks only; the text itself is ignored.
    return marks.equals(other.marks);
  }

  @Override
  public Class<TextMark> markClass() {
    return TextMark.class;
  }

  /**
   * Add a mark.
   *
   * @param mark the mark to be applied to this text node
   * @return this {@code Text}
   */
  @Override
  public Text mark(TextMark mark) {
    marks.add(mark);
    // The mark is stored first, and its kind then fixes which marks may follow.
    applyMarkRestrictions(mark);
    return this;
  }

  private void applyMarkRestrictions(TextMark mark) {
    // A code-only mark limits later marks to CodeTextMark, and a formatted-only mark limits them
    // to FormattedTextMark. A mark of both kinds adds no limit.
    if (mark instanceof CodeTextMark) {
      if (!(mark instanceof FormattedTextMark)) {
        marks.restrictToInstancesOf(
            CodeTextMark.class,
            "Already used a code-only mark"
        );
      }
    } else if (mark instanceof FormattedTextMark) {
      marks.restrictToInstancesOf(
          FormattedTextMark.class,
          "Already used a formatted-text-only mark"
      );
    }
  }

  /**
   * Adds the supplied mark if the current marks allow it.
   *
   * @return {@code true} if the mark was added; {@code false} otherwise
   */
  @Override
  public boolean markIfAllowed(TextMark mark) {
    // A present result means the mark was refused. Restrictions are only applied for marks that
    // were actually added.
    if (marks.addIfAllowed(mark).isPresent()) {
      return false;
    }
    applyMarkRestrictions(mark);
    return true;
  }

  /**
   * Add a "code" mark to this text node.
   *
   * @return this {@code Text}
   * @see Code
   */
  public Text code() {
    return mark(Code.code());
  }

  /**
   * Add an "em" mark to this text node.
   *
   * @return this {@code Text}
   * @see Em
   */
  public Text em() {
    return mark(Em.em());
  }

  /**
   * Add a "link" mark to this text node.
   *
   * @param url a uri to which this text node will link
   * @return this {@code Text}
   * @see Link
   */
  public Text link(String url) {
    return mark(Link.link(url));
  }

  /**
   * Add a "link" mark to this text node.
   *
   * @param url a uri to which this text node will link
   * @return this {@code Text}
   * @see Link
   */
  public Text link(URL url) {
    return mark(Link.link(url));
  }

  /**
   * Add a "strike" mark to this text node.
   *
   * @return this {@code Text}
   * @see Strike
   */
  public Text strike() {
    return mark(Strike.strike());
  }

  /**
   * Add a "strong" mark to this text node.
   *
   * @return this {@code Text}
   * @see Strong
   */
  public Text strong() {
    return mark(Strong.strong());
  }

  /**
   * Add a "sub" mark to this text node.
   *
   * @return this {@code Text}
   * @see SubSup
   */
  public Text sub() {
    return mark(SubSup.sub());
  }

  /**
   * Add a "sup" mark to this text node.
   *
   * @return this {@code Text}
   * @see SubSup
   */
  public Text sup() {
    return mark(SubSup.sup());
  }

  /**
   * Add a "text color" mark to this text node.
   *
   * @param color a hex value
   * @return this {@code Text}
   * @see TextColor
   */
  public Text textColor(String color) {
    return mark(TextColor.textColor(color));
  }

  /**
   * Add a "text color" mark to this text node.
   *
   * @param color a {@link java.awt.Color Color}
   * @return this {@code Text}
   * @see TextColor
   */
  public Text textColor(Color color) {
    return mark(TextColor.textColor(color));
  }

  /**
   * Add a "text color" mark to this text node.
   *
   * @param color any one of the {@link Colors.Named Colors.Named} values
   * @return this {@code Text}
   * @see TextColor
   */
  public Text textColor(Colors.Named color) {
    return mark(TextColor.textColor(color));
  }

  /**
   * Add an "underline" mark to this text node.
   *
   * @return this {@code Text}
   * @see Underline
   */
  public Text underline() {
    return mark(Underline.underline());
  }

  @Override
  public String elementType() {
    return "text";
  }

  /**
   * Get a map representation of this object.
   *
   * @return a map containing the properties of this object
   */
  @Override
  public Map<String, ?> toMap() {
    return mapWithType()
        .add("text", text)
        .let(marks::addToMap);
  }

  @Override
  protected boolean markedNodeEquals(Text other) {
    // Adds the text to whatever the base class compares.
    return text.equals(other.text);
  }

  @Override
  protected int markedNodeHashCode() {
    return text.hashCode();
  }

  @Override
  protected void appendMarkedNodeFields(ToStringHelper buf) {
    buf.appendTextField(text);
  }

  @Override
  @Nullable
  protected Factory<TextMark> unsupportedMarkFactory() {
    return UnsupportedTextMark.FACTORY;
  }

  void disableMarks(ContentNode<?,? super Text> parent) {
    marks.disable(parent.elementType());
  }

  private static Text parse(Map<String, ?> map) {
    ParserSupport.checkType(map, "text");
    // The "text" key is required and must be a String. text() then rejects an empty string, so
    // such input fails to parse. Marks are read afterwards.
    String text = (String) ParserSupport.getOrThrow(map, "text");
    return text(text).parseMarks(map);
  }

  /**
   * Validate text before assigning it to this text node's contents.
   * Subclasses may override this to enforce a more restricted text format.
   *
   * @param text the text to be validated
   * @return the supplied text if it is valid
   */
  protected String validateText(String text) {
    // Used by both the constructor and set, so an override constrains every way the text is
    // assigned except append.
    return Element.nonEmpty(text, "text");
  }

  @Override
  public void appendPlainText(StringBuilder sb) {
    sb.append(text);
  }
}
