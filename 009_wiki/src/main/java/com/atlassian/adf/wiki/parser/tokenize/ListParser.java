package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.Heading;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.TextParser;
import com.atlassian.adf.wiki.parser.Token;
import com.atlassian.adf.wiki.parser.builder.AddArgs;
import com.atlassian.adf.wiki.parser.builder.ListBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

@SuppressWarnings("checkstyle:MagicNumber")
public class ListParser {
  /**
   * Longest run of list symbols accepted, both here and in Keyword. A run of 21 or more is not a
   * list.
   */
  public static final int MAX_LIST_DEPTH = 20;

  // These block tokens are ignored by the text parser called to parse list item text content.
  public static final List<Token.TokenType> IGNORE_TOKEN_TYPES = List.of(
      Token.TokenType.QUADRUPLE_DASH_SYMBOL,
      Token.TokenType.LIST,
      Token.TokenType.TABLE);

  public static Token parse(String input, int position, Context context) {
    return new ListParser(input, position, context).parse();
  }

  private final StringBuilder buffer = new StringBuilder();

  private final List<Node> contentBuffer = new ArrayList<>();

  private final List<Node> output = new ArrayList<>();

  private final String input;

  private final Context context;

  @Nullable
  private ListBuilder builder;

  private ProcessState state = ProcessState.NEW_LINE;

  private int index;
  private int macroEnd = -1;

  private ListParser(String input, int position, Context context) {
    this.input = input;
    this.index = position;
    this.context = context;
  }

  /**
   * Cycles through NEW_LINE, BUFFER and MACRO states until the input ends or a blank line finishes
   * the list. The token covers everything consumed, and it falls back if no line ever carried list
   * symbols.
   */
  private Token parse() {
    int position = this.index;
    while (this.index < input.length()) {
      if (this.index == macroEnd) {
        macroEnd = -1;
      }
      Action action = state.apply(this);
      switch (action) {
        case CONTINUE_FROM_HERE:
          continue;
        case FALLBACK:
          return Token.fallback(input, position);
        case FINISH_LIST:
          break;
        default:
          throw new IllegalStateException(action.name());
      }
      // Each action can either throw or return in this switch statement
      // except FINISH_LIST, which can get out only as a 'break'
      break;
    }
    // Text of the last item must reach contentBuffer before flushBuilder adds it to the builder.
    flushTextBuffer();
    if (builder == null) {
      return Token.fallback(input, position);
    }
    flushBuilder();
    return new Token.NodeToken(this.index - position, output);
  }

  /**
   * A line opening with list symbols and a space starts a new item. A non-blank line without them
   * continues the current item's text, and a blank line ends the list.
   */
  private Action parseNewLine() {
    Optional<ListItemSymbols> nextListItemSymbols = nextListItemSymbols();
    ListItemSymbols listItemSymbols = nextListItemSymbols.orElse(null);
    if (listItemSymbols != null) {
      String symbols = input.substring(listItemSymbols.start, listItemSymbols.end);
      // Counting starts at the first column, before leading spaces, so an indented "----" never
      // takes this path.
      int dashCount = Keyword.countDashes(input, this.index, 0);
      if ((dashCount == 4 || dashCount == 5) && Keyword.isEmptyLine(input, this.index + dashCount)) {
        // We are starting line of more than three dashes before EOL and no non-whitespace characters after them
        // In this case, we don't want to continue the list; just go back to collecting buffer.
        // This will happen when the input contains a sequence of this structure:
        //    * First bullet
        //    ----
        //    <-- empty line
        // This will be parsed as a list with one bullet instead of two lists.
        this.state = ProcessState.BUFFER;
        return Action.CONTINUE_FROM_HERE;
      }
      if (this.builder == null) {
        this.builder = new ListBuilder(symbols, context);
      } else {
        // The previous item is flushed before the symbols are replaced, because flushContentBuffer
        // files content under the builder's current symbols.
        if (this.buffer.length() > 0) {
          flushTextBuffer();
          flushContentBuffer();
        }
        ListBuilder.ListType type = ListBuilder.getType(symbols);
        if (type != this.builder.type() && symbols.length() == 1) {
          // if this is not a nested list but of a type different from the one previously seen at previous level,
          // we need to finish the presumably nested list and start a new one
          // For example, if symbols are '*' and previous symbols seen at this level were '#',
          // indicating the list we are building is of type 'unordered'
          // but now we are seeing a new list of type 'ordered'
          // The part in the condition above about symbols length is not 100% reliable.
          this.output.addAll(this.builder.build());
          this.builder = new ListBuilder(symbols, context);
        } else {
          this.builder.symbols(symbols);
        }
      }
      // Skips the single space that ends the symbols.
      this.index = listItemSymbols.end + 1;
    }
    // A line holding only spaces or tabs before its terminator ends the list without being
    // consumed. A last line without a terminator is never empty, so its text stays in the item.
    if (this.macroEnd != -1 || !Keyword.isEmptyLine(input, this.index)) {
      this.state = ProcessState.BUFFER;
      return Action.CONTINUE_FROM_HERE;
    }
    return Action.FINISH_LIST;
  }

  /**
   * Copies raw text up to and including the next newline, then returns to NEW_LINE. It stops early
   * at a '{', which is left for MACRO to inspect.
   */
  private void parseBuffer() {
    int mark = this.index;
    int len = input.length();
    while (this.index < len) {
      int length = WhitespaceParser.parseNewlineOnly(input, this.index);
      if (length > 0) {
        this.index += length;
        this.buffer.append(input, mark, this.index);
        this.state = ProcessState.NEW_LINE;
        return;
      }
      char c = input.charAt(this.index);
      if (c == '{') {
        this.state = ProcessState.MACRO;
        break;
      }
      this.index++;
      if (this.index == macroEnd) {
        macroEnd = -1;
      }
    }

    this.buffer.append(input, mark, this.index);
  }

  private Action parseMacro() {
    Token.TokenType match = Keyword.parseMacroKeyword(input, this.index).orElse(null);
    if (match == null) {
      // Not a known macro: keep the brace as plain text
      this.buffer.append(input.charAt(this.index++));
      this.state = ProcessState.BUFFER;
      return Action.CONTINUE_FROM_HERE;
    }
    // A known macro is copied whole and unparsed, so newlines inside it are not read as new list
    // items. Its text is parsed with the rest of the item later.
    Token token = match.parse(input, this.index, context);
    this.buffer.append(input.substring(this.index, this.index + token.length()));
    this.index += token.length();
    this.state = ProcessState.BUFFER;
    return Action.CONTINUE_FROM_HERE;
  }

  /**
   * Turns the raw text of the current item into nodes and moves them to contentBuffer. It does
   * nothing when buffer is empty.
   */
  private void flushTextBuffer() {
    if (this.buffer.length() == 0) {
      return;
    }
    List<Node> content = TextParser.textParser(this.buffer.toString(), context)
        .ignoreTokenTypes(IGNORE_TOKEN_TYPES)
        .includeLeadingSpace()
        .parse();
    this.contentBuffer.addAll(sanitize(content));
    this.buffer.setLength(0);
  }

  /**
   * Adds the pending content as one item under the builder's current symbols and clears
   * contentBuffer. Without a builder the content is kept.
   */
  private void flushContentBuffer() {
    ListBuilder builder = this.builder;
    if (builder == null) {
      return;
    }
    AddArgs args = new AddArgs(builder.symbols());
    List<Node> normalized = Normalize.normalizeNodes(contentBuffer, context);
    List<Node> sanitized = sanitize(normalized);
    args.content(sanitized);
    builder.add(args);
    contentBuffer.clear();
  }

  private void flushBuilder() {
    ListBuilder builder = this.builder;
    if (builder == null) {
      return;
    }
    flushContentBuffer();
    this.output.addAll(builder.build());
    this.builder = null;
  }

  /**
   * A blockquote is replaced by its own content, one level deep and not sanitized again. A heading
   * becomes a paragraph, and other nodes pass through.
   */
  private List<Node> sanitize(List<Node> nodes) {
    List<Node> result = new ArrayList<>();
    for (Node node : nodes) {
      if (node instanceof Blockquote) {
        result.addAll(((Blockquote) node).content());
        continue;
      }
      if (node instanceof Heading) {
        result.add(sanitizeHeading((Heading) node));
        continue;
      }
      result.add(node);
    }
    return result;
  }

  /**
   * Heading text becomes uppercase text marked strong where the mark is allowed. Other inline
   * nodes are kept as they are.
   */
  private Paragraph sanitizeHeading(Heading heading) {
    Paragraph p = Paragraph.p();
    for (InlineContent node : heading.content()) {
      if (node instanceof Text) {
        Text text = ((Text) node).copy();
        text.uppercase().markIfAllowed(Strong.strong());
        p.content(text);
      } else {
        p.content(node);
      }
    }
    return p;
  }

  /**
   * Finds the symbols of the line at index, after any leading spaces. They are a run of '*', '#'
   * and '-' from 1 to MAX_LIST_DEPTH characters that must end in a space. "**x" and a run reaching
   * end of input give nothing.
   */
  private Optional<ListItemSymbols> nextListItemSymbols() {
    int len = input.length();
    int i;
    for (i = this.index; i < len; i++) {
      if (input.charAt(i) != ' ') {
        break;
      }
    }
    int start = i;
    int limit = i + MAX_LIST_DEPTH;
    while (i < len) {
      switch (input.charAt(i)) {
        case '*':
        case '#':
        case '-':
          if (++i > limit) {
            return Optional.empty();
          }
          continue;
        case ' ':
          return i > start ? Optional.of(new ListItemSymbols(start, i)) : Optional.empty();

        default:
          return Optional.empty();
      }
    }
    return Optional.empty();
  }

  enum Action {
    CONTINUE_FROM_HERE,
    FINISH_LIST,
    FALLBACK
  }

  enum ProcessState {
    NEW_LINE {
      @Override
      Action apply(ListParser parser) {
        return parser.parseNewLine();
      }
    },
    BUFFER {
      @Override
      Action apply(ListParser parser) {
        parser.parseBuffer();
        return Action.CONTINUE_FROM_HERE;
      }
    },
    MACRO {
      @Override
      Action apply(ListParser parser) {
        return parser.parseMacro();
      }
    };

    abstract Action apply(ListParser parser);
  }

  /**
   * start is inclusive and end exclusive; end is the index of the space after the symbols.
   */
  static class ListItemSymbols {
    final int start;
    final int end;

    ListItemSymbols(int start, int end) {
      this.start = start;
      this.end = end;
    }
  }
}
