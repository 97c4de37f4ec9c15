/*
 * Turns a bare URL starting exactly at position into a Text node carrying a link mark, or a
 * fallback token when there is no usable URL. The match is checked against the preceding
 * character, trailing punctuation is trimmed from it, and backslashes are removed before the URL
 * is validated. The token length covers the matched text as written.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.util.Char;
import com.atlassian.adf.util.UrlUtil;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.context.FeatureFlag;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.builder.ListBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses unstyled link text.
 */
public class LinkTextParser {
  /**
   * Both flags are read from the Context: one enables the preceding-character check in
   * isEncroached, the other is passed to UrlUtil.validateUrl.
   */
  public static final FeatureFlag CHECK_PREVIOUS_CHAR = new FeatureFlag(LinkTextParser.class, "CHECK_PREVIOUS_CHAR");
  public static final FeatureFlag ALLOW_EMPTY_PATH = new FeatureFlag(ListBuilder.class, "ALLOW_EMPTY_PATH");

  /**
   * The path may contain '?', '!' and '.', but its last character must come from the second class,
   * so a sentence-ending "." or "!" is left out of the match.
   */
  public static final Pattern REGEX_LINK_TEXT = Pattern.compile(
      "^((?:https?|ftps?)://|irc://|mailto:)([-\\w?!~^/\\\\#$%&'()*+,.:;<=@]*[-\\w~^/\\\\#$%&'()*+,:;<=@])",
      Pattern.CASE_INSENSITIVE);

  private final String input;
  private final int position;
  private final Context context;

  private LinkTextParser(String input, int position, Context context) {
    this.input = input;
    this.position = position;
    this.context = context;
  }

  public static Token parse(String input, int position, Context context) {
    return new LinkTextParser(input, position, context).parse();
  }

  private Token parse() {
    // With the default anchoring bounds of java.util.regex, the leading '^' anchors at the region
    // start, so only a URL beginning at position can match.
    final Matcher match = REGEX_LINK_TEXT.matcher(input).region(position, input.length());
    if (match.find() && !isEncroached()) {
      String proto = match.group(1);
      String path = trimBadEndChars(match.group(2));
      String protoAndPath = proto + path;
      if (protoAndPath.equals(proto)) {
        return Token.fallback(protoAndPath, 0);
      }
      String textRepresentation;
      // For mailto links the visible text drops the "mailto:" prefix, while the link URL keeps it.
      switch (proto) {
        case "mailto:":
          textRepresentation = path;
          break;
        default:
          textRepresentation = protoAndPath;
      }
      final String url = UrlUtil.validateUrl(unescape(protoAndPath), "link", context.isEnabled(ALLOW_EMPTY_PATH));
      final Text linkedText = Text.text(textRepresentation).link(url);
      // The length comes from the text before unescaping, so the token also consumes any
      // backslashes.
      return new Token.NodeToken(protoAndPath.length(), linkedText);
    }

    return Token.fallback(input, position);
  }

  private boolean isEncroached() {
    if (position == 0) {
      return false;
    }

    if (!context.isEnabled(CHECK_PREVIOUS_CHAR)) {
      return false;
    }

    char c = input.charAt(position - 1);

    switch (c) {
      case '"':
      case '\'':
      case '[':
      case '|':
      case '!':
        return true;
      default:
        return Char.isAlnum(c);
    }
  }

  /**
   * Removes every backslash and keeps all other characters. For example, "a\\b" becomes "ab", and
   * a trailing backslash is dropped.
   */
  private String unescape(String url) {
    int pos = url.indexOf('\\');
    if (pos == -1) {
      return url;
    }
    StringBuilder result = new StringBuilder(url.length());

    if (pos > 0) {
      result.append(url, 0, pos);
    }

    while (true) {
      int mark = ++pos;
      if (pos >= url.length() || (pos = url.indexOf('\\', pos)) == -1) {
        result.append(url, mark, url.length());
        return result.toString();
      }
      result.append(url, mark, pos);
    }
  }

  /**
   * Strips the trailing run of characters for which isBadEndChar is true; e.g. "a.b/c)." is first
   * matched as "a.b/c)" and then trimmed to "a.b/c".
   */
  private String trimBadEndChars(String url) {
    int i = url.length() - 1;
    for (; i >= 0 && isBadEndChar(url.charAt(i)); i--) {
    }
    i++;

    if (i == url.length()) {
      return url;
    }

    return url.substring(0, i);
  }

  private boolean isBadEndChar(char c) {
    switch (c) {
      case '.':
      case ')':
      case ',':
      case ';':
      case '"':
      case '\'':
      case '>':
      case '}':
      case '!':
      case ']':
        return true;
      default:
        return false;
    }
  }
}
