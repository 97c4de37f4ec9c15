/*
 * Classifies the wiki markup at a given index of the input into a Token.TokenType, returning an
 * empty Optional when nothing is recognised. parseAny first tries markers valid at the start of a
 * line (lists, tables, headings, "bq.", dash rulers), then macro openers such as "{code", then
 * single-character inline markers and URL prefixes, and finally issue keys matched by the
 * context's regex. Named keywords are Symbol instances that the switch picks by first character
 * and then confirm case-insensitively for the remaining characters. findEndOfLine and isEmptyLine
 * are line-scanning helpers built on the same character checks.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.util.Char;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.utils.TextUtils;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("checkstyle:MagicNumber")
public class Keyword {
  /**
   * resolveMacroSymbol needs at least this many characters from the '{', which also ensures the
   * character after the brace exists before it is read.
   */
  public static final int SHORTEST_MACRO_TOKEN_LENGTH = 4;

  // Issue keys exceeding this length will not be identified.
  private static final int MAXIMUM_ISSUE_KEY_LENGTH = 64;

  /**
   * Names are lowercase because Symbol.matchesRest compares them with input characters lowered by
   * OR-ing 0x20; the first letter is never compared there, since the caller's switch has already
   * chosen the symbol by it.
   */
  private static final Symbol ADF = new Symbol("adf", Token.TokenType.ADF_MACRO);
  private static final Symbol ANCHOR = new Symbol("anchor", Token.TokenType.ANCHOR_MACRO);
  private static final Symbol CODE = new Symbol("code", Token.TokenType.CODE_MACRO);
  private static final Symbol COLOR = new Symbol("color", Token.TokenType.COLOR_MACRO);
  private static final Symbol NOFORMAT = new Symbol("noformat", Token.TokenType.NOFORMAT_MACRO);
  private static final Symbol PANEL = new Symbol("panel", Token.TokenType.PANEL_MACRO);
  private static final Symbol QUOTE = new Symbol("quote", Token.TokenType.QUOTE_MACRO);
  private static final Symbol HTTP = new Symbol("http", Token.TokenType.LINK_TEXT);
  private static final Symbol FTP = new Symbol("ftp", Token.TokenType.LINK_TEXT);
  private static final Symbol IRC = new Symbol("irc", Token.TokenType.LINK_TEXT);
  private static final Symbol JAMFSELFSERVICE = new Symbol("jamfselfservice", Token.TokenType.LINK_TEXT);
  private static final Symbol MAILTO = new Symbol("mailto", Token.TokenType.LINK_TEXT);

  public static Optional<Token.TokenType> parseMacroKeyword(String input, int position) {
    return resolveMacroSymbol(input, position).map(Symbol::tokenType);
  }

  /**
   * Returns the macro Symbol whose name follows a '{' at position, e.g. "{Code}" gives CODE. Only
   * the characters of the name are compared, so the character after the name is not examined; it
   * only has to exist.
   */
  public static Optional<Symbol> resolveMacroSymbol(String input, int position) {
    if (position + SHORTEST_MACRO_TOKEN_LENGTH > input.length() ||
        input.charAt(position) != '{') {
      return Optional.empty();
    }

    position++;
    // OR-ing 0x20 turns ASCII uppercase letters into lowercase, so "{PANEL" and "{panel" reach the
    // same case.
    switch (input.charAt(position) | 0x20) {
      case 'a':
        return maybeSymbol(input, position, ADF, ANCHOR);
      case 'c':
        return maybeSymbol(input, position, CODE, COLOR);
      case 'n':
        return maybeSymbol(input, position, NOFORMAT);
      case 'p':
        return maybeSymbol(input, position, PANEL);
      case 'q':
        return maybeSymbol(input, position, QUOTE);
      default:
        return Optional.empty();
    }
  }

  /**
   * Line-leading markers win here, so "* x" at this position becomes LIST rather than the STRONG
   * that parseOtherKeyword would report for '*'.
   */
  public static Optional<Token.TokenType> parseAny(String input, int position, Context context) {
    Optional<Token.TokenType> found = parseLeadingKeyword(input, position);
    return found.isPresent() ? found : parseAnyExceptLeading(input, position, context);
  }

  /**
   * Tries macros first, then inline markers, then issue keys. For example, "{color" yields
   * COLOR_MACRO even though parseOtherKeyword would also answer for '{'.
   */
  public static Optional<Token.TokenType> parseAnyExceptLeading(String input, int position, Context context) {
    Optional<Token.TokenType> found = parseMacroKeyword(input, position);
    if (found.isPresent()) {
      return found;
    }

    found = parseOtherKeyword(input, position);

    return found.isPresent() ? found : parseIssueKeyword(input, position, context);
  }

  /**
   * Recognises block markers that only count at the start of a line. '|' is always TABLE. "h1."
   * through "h6." give HEADING, so "h7." or "h1x" give empty. "bq." gives QUOTE; unlike the
   * heading letter, the 'q' is not case-folded.
   */
  public static Optional<Token.TokenType> parseLeadingKeyword(String input, int position) {
    if (position >= input.length()) {
      return Optional.empty();
    }

    switch (input.charAt(position)) {
      case '-':
        return parseLeadingDash(input, position);
      case '#':
      case '*':
        return parseLeadingListMark(input, position);
      case '|':
        return Optional.of(Token.TokenType.TABLE);
      case 'h':
        return maybe(Token.TokenType.HEADING,
            position + 2 < input.length() &&
            input.charAt(position + 2) == '.' &&
            isValidHeadingLevel(input.charAt(position + 1)));
      case 'b':
        return maybe(Token.TokenType.QUOTE,
            position + 2 < input.length() &&
                input.charAt(position + 1) == 'q' &&
                input.charAt(position + 2) == '.');

      default:
        return Optional.empty();
    }
  }

  /**
   * A dash followed by a space is a LIST item. Two or three dashes need a following space to
   * become dash symbols, and four or five dashes become RULER when followed by a space or the end
   * of input. Any other dash run yields empty.
   */
  private static Optional<Token.TokenType> parseLeadingDash(String input, int position) {
    if (position + 1 >= input.length()) {
      return Optional.empty();
    }

    switch (input.charAt(position + 1)) {
      case ' ':
        return Optional.of(Token.TokenType.LIST);
      case '-':
        // The start of 2 reflects the two dashes already seen at position and position + 1. For
        // "---- x", the count is 4 and position + 4 is a space, which gives RULER.
        int count = countDashes(input, position, 2);
        switch (count) {
          case 2:
            return maybe(Token.TokenType.DOUBLE_DASH_SYMBOL,
                isSpace(input, position + count));
          case 3:
            return maybe(Token.TokenType.TRIPLE_DASH_SYMBOL,
                isSpace(input, position + count));
          case 4:
          case 5:
            return maybe(Token.TokenType.RULER,
                isSpaceOrEndOfString(input, position + count));
          default:
            return Optional.empty();
        }

      default:
        return Optional.empty();
    }
  }

  /**
   * Counts consecutive dashes from position, assuming the first weAlreadyKnowWeHaveAtLeast of them
   * were already checked. The result is at most 6, which stands for "more than five"; e.g.
   * "-------" with a start of 1 returns 6.
   */
  public static int countDashes(String input, int position, int weAlreadyKnowWeHaveAtLeast) {
    int pos = position + weAlreadyKnowWeHaveAtLeast;
    int count = weAlreadyKnowWeHaveAtLeast;
    while (pos < input.length() && input.charAt(pos) == '-') {
      pos++;
      count++;
      if (count > 5) {
        break;
      }
    }
    return count;
  }

  /**
   * Accepts any mix of '#' and '*' followed by a space, e.g. "#*# item". The result is empty when
   * the run ends on another character or at end of input, or when it grows longer than
   * ListParser.MAX_LIST_DEPTH.
   */
  private static Optional<Token.TokenType> parseLeadingListMark(String input, int position) {
    int count = 1;
    for (int pos = position + 1; pos < input.length(); pos++) {
      char c = input.charAt(pos);
      if (c != '#' && c != '*') {
        return maybe(Token.TokenType.LIST, c == ' ');
      }
      count++;
      if (count > ListParser.MAX_LIST_DEPTH) {
        break;
      }
    }
    return Optional.empty();
  }

  /**
   * Classifies inline markers by the single character at position. Most markers are reported
   * without checking what follows; the exceptions are "??", a double backslash, '{' combinations,
   * dash runs and the URL prefixes.
   */
  public static Optional<Token.TokenType> parseOtherKeyword(String input, int position) {
    if (position >= input.length()) {
      return Optional.empty();
    }

    switch (input.charAt(position)) {
      case '\r':
      case '\n':
        return Optional.of(Token.TokenType.HARD_BREAK);
      case '!':
        return Optional.of(Token.TokenType.MEDIA);
      case '(':
      case ';':
      case ':':
        return Optional.of(Token.TokenType.EMOJI);
      case '*':
        return Optional.of(Token.TokenType.STRONG);
      case '_':
        return Optional.of(Token.TokenType.EMPHASIS);
      case '-':
        return parseOtherDash(input, position);
      case '?':
        return maybe(Token.TokenType.CITATION,
            TextUtils.jsCharAtEq(input, position + 1, '?'));
      case '+':
        return Optional.of(Token.TokenType.INSERTED);
      case '~':
        return Optional.of(Token.TokenType.SUBSCRIPT);
      case '^':
        return Optional.of(Token.TokenType.SUPERSCRIPT);
      case '[':
        return Optional.of(Token.TokenType.LINK_FORMAT);
      case '{':
        return parseOtherLeftCurly(input, position);
      case '\\':
        return maybe(Token.TokenType.FORCE_LINE_BREAK,
            TextUtils.jsCharAtEq(input, position + 1, '\\'));

      // The first letter of a URL prefix must be lowercase here, since only the later letters are
      // case-folded by matchesRest; "Http" gives empty but "hTTP" matches.
      case 'h':
        return maybeToken(input, position, HTTP);
      case 'f':
        return maybeToken(input, position, FTP);
      case 'i':
        return maybeToken(input, position, IRC);
      case 'm':
        return maybeToken(input, position, MAILTO);
      case 'j':
        return maybeToken(input, position, JAMFSELFSERVICE);

      default:
        return Optional.empty();
    }
  }

  /**
   * Recognises brace-wrapped inline markers such as "{*}", "{_}", "{-}", "{+}", "{~}" and "{^}",
   * plus "{??}" for CITATION. "{{" starts MONOSPACE without any further check.
   */
  private static Optional<Token.TokenType> parseOtherLeftCurly(String input, int position) {
    if (position + 1 >= input.length()) {
      return Optional.empty();
    }
    switch (input.charAt(position + 1)) {
      case '*':
        return maybe(Token.TokenType.STRONG,
            TextUtils.jsCharAtEq(input, position + 2, '}'));
      case '?':
        return TextUtils.jsCharAtEq(input, position + 3, '}') && TextUtils.jsCharAtEq(input, position + 2, '?')
            ? Optional.of(Token.TokenType.CITATION)
            : Optional.empty();
      case '_':
        return maybe(Token.TokenType.EMPHASIS,
            TextUtils.jsCharAtEq(input, position + 2, '}'));
      case '-':
        return maybe(Token.TokenType.DELETED,
            TextUtils.jsCharAtEq(input, position + 2, '}'));
      case '+':
        return maybe(Token.TokenType.INSERTED,
            TextUtils.jsCharAtEq(input, position + 2, '}'));
      case '~':
        return maybe(Token.TokenType.SUBSCRIPT,
            TextUtils.jsCharAtEq(input, position + 2, '}'));
      case '^':
        return maybe(Token.TokenType.SUPERSCRIPT,
            TextUtils.jsCharAtEq(input, position + 2, '}'));
      case '{':
        return Optional.of(Token.TokenType.MONOSPACE);
      default:
        return Optional.empty();
    }
  }

  /**
   * Always yields a token. One dash is DELETED, two and three are the dash symbols, and 4 to 6
   * (countDashes' cap) all map to QUADRUPLE_DASH_SYMBOL.
   */
  private static Optional<Token.TokenType> parseOtherDash(String input, int position) {
    int count = countDashes(input, position, 1);
    switch (count) {
      case 1:
        return Optional.of(Token.TokenType.DELETED);
      case 2:
        return Optional.of(Token.TokenType.DOUBLE_DASH_SYMBOL);
      case 3:
        return Optional.of(Token.TokenType.TRIPLE_DASH_SYMBOL);
      default:
        return Optional.of(Token.TokenType.QUADRUPLE_DASH_SYMBOL);
    }
  }

  /**
   * Reports ISSUE_KEY only when the context supplies a regex, at least four characters remain from
   * position (the minimum is "AA-1"), the first is uppercase, and the previous character does not
   * encroach.
   */
  public static Optional<Token.TokenType> parseIssueKeyword(String input, int position, Context context) {
    Pattern regex = context.issueKeyRegex().orElse(null);
    if (regex == null) {
      return Optional.empty();
    }
    int len = input.length();
    if (position + 3 >= len) { // min iss key length is AA-1
      return Optional.empty();
    }
    if (!Char.isUpper(input.charAt(position))) {
      return Optional.empty();
    }
    if (position > 0 && IssueKeyParser.isEncroachingChar(input.charAt(position - 1))) {
      return Optional.empty();
    }
    // The regex only searches at most 64 characters, so longer keys never match.
    int stop = Integer.min(position + MAXIMUM_ISSUE_KEY_LENGTH, len);
    Matcher matcher = regex.matcher(input).region(position, stop);

    // find() could succeed at a later offset inside the region; requiring start() == position
    // keeps only keys that begin exactly here.
    return matcher.find() && matcher.start() == position
        ? Optional.of(Token.TokenType.ISSUE_KEY)
        : Optional.empty();
  }

  private static boolean isValidHeadingLevel(char c) {
    return c >= '1' && c <= '6';
  }

  private static boolean isSpace(String input, int position) {
    return position < input.length() && Char.isSpace(input.charAt(position));
  }

  /**
   * Unlike isSpace, end of input also counts, so a line that is just "----" at the end of the text
   * still becomes a RULER.
   */
  private static boolean isSpaceOrEndOfString(String input, int position) {
    return position >= input.length() || Char.isSpace(input.charAt(position));
  }

  private static <T> Optional<T> maybe(T value, boolean condition) {
    return condition ? Optional.of(value) : Optional.empty();
  }

  private static Optional<Token.TokenType> maybeToken(String input, int position, Symbol sym1) {
    return maybeSymbol(input, position, sym1).map(Symbol::tokenType);
  }

  private static Optional<Symbol> maybeSymbol(String input, int position, Symbol sym1) {
    return sym1.matchesRest(input, position) ? Optional.of(sym1) : Optional.empty();
  }

  /**
   * sym1 is tried first, so with ADF before ANCHOR, "{adf" is checked before "{anchor".
   */
  private static Optional<Symbol> maybeSymbol(String input, int position, Symbol sym1, Symbol sym2) {
    if (sym1.matchesRest(input, position)) {
      return Optional.of(sym1);
    }
    return sym2.matchesRest(input, position) ? Optional.of(sym2) : Optional.empty();
  }

  /**
   * Returns the index of the first character that Char.isLineTerminator accepts at or after start,
   * or input.length() when there is none.
   */
  public static int findEndOfLine(String input, int start) {
    int len = input.length();
    for (int i = start; i < len; i++) {
      if (Char.isLineTerminator(input.charAt(i))) {
        return i;
      }
    }
    return len;
  }

  public static boolean isEmptyLine(String input, int start) {
    return isEmptyLine(input, start, input.length());
  }

  /**
   * Skips spaces and tabs and is true only on reaching "\n" or "\r\n". For "  \t\n" it returns
   * true. Trailing whitespace with no line terminator before stop returns false, as does any other
   * character.
   */
  public static boolean isEmptyLine(String input, int start, int stop) {
    //  ' ' hor tab \r \n
    for (int i = start; i < stop; i++) {
      switch (input.charAt(i)) {
        case '\n':
          return true;
        case ' ':
        case '\t':
          continue;
        // A lone '\r' at the very end of input, or one followed by something other than '\n', does
        // not count as a line end. The '\n' check may read at stop, since it is bounded only by
        // input.length().
        case '\r':
          if (++i >= input.length()) {
            return false;
          }
          return input.charAt(i) == '\n';
        default:
          return false;
      }
    }
    return false;
  }

  static
  public class Symbol {
    private final String name;
    private final char[] nameChars;
    private final Token.TokenType tokenType;

    Symbol(String name, Token.TokenType tokenType) {
      this.name = name;
      this.nameChars = name.toCharArray();
      this.tokenType = tokenType;
    }

    public Token.TokenType tokenType() {
      return tokenType;
    }

    public String name() {
      return name;
    }

    public int length() {
      return nameChars.length;
    }

    /**
     * True when the characters after position equal the rest of the name, with input letters
     * lowered; e.g. position on 'c' of "cODE}" matches "code".
     */
    public boolean matchesRest(String input, int position) {
      int len = nameChars.length;
      // The check needs input.length() greater than position + length, so at least one character
      // must follow the name. "{adf" at the end of input does not match, but "{adf}" does.
      if (position + len >= input.length()) {
        return false;
      }
      int iPos = position + 1;
      for (int mPos = 1; mPos < len; mPos++, iPos++) {
        if (nameChars[mPos] != (input.charAt(iPos) | 0x20)) {
          return false;
        }
      }
      return true;
    }
  }
}
