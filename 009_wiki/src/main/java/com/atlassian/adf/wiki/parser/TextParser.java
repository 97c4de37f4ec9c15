package com.atlassian.adf.wiki.parser;

import com.atlassian.adf.model.node.HardBreak;
import com.atlassian.adf.model.node.MediaGroup;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.limits.LimitEnforcer;
import com.atlassian.adf.wiki.parser.tokenize.Keyword;
import com.atlassian.adf.wiki.parser.tokenize.Normalize;
import com.atlassian.adf.wiki.parser.tokenize.TextNodeFactory;
import com.atlassian.adf.wiki.parser.utils.Escape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Converts wiki markdown text into a list of ADF {@link Node nodes}, focusing on
 * inline elements like text formatting (bold, italic, etc).
 */
public class TextParser {

	/** Tokens that start a block; inside inline markup they stay text. */
	public static final List<Token.TokenType> BLOCK_TOKEN_TYPES = List.of(
			Token.TokenType.LIST,
			Token.TokenType.TABLE,
			Token.TokenType.HEADING,
			Token.TokenType.QUOTE,
			Token.TokenType.RULER);

	private final String input;

	private final Context context;

	private final LimitEnforcer limitEnforcer;

	private final StringBuilder buffer = new StringBuilder(); // Text buffer
	/**
	 * Holds hard breaks that have been seen but not yet committed to inlineNodes.
	 */
	private final List<Node> newLines = new ArrayList<>();
	private final List<Node> output = new ArrayList<>();

	private Collection<Token.TokenType> ignoreTokenTypes = Collections.emptySet();
	private List<Node> inlineNodes = new ArrayList<>();

	/// Process state ///
	private ProcessState state = ProcessState.NEWLINE;

	/// Current token type ///
	private Token.TokenType tokenType = Token.TokenType.STRING;

	/// Index state ///

	private boolean includeLeadingSpace;

	private int index;

	private TextParser(final String input, final Context context, final LimitEnforcer limitEnforcer) {
		this.input = Objects.requireNonNull(input, "input");
		this.context = Objects.requireNonNull(context, "context");
		this.limitEnforcer = limitEnforcer;
	}

	public static TextParser textParser(final String input, final Context context, final LimitEnforcer limitEnforcer) {
		return new TextParser(input, context, limitEnforcer);
	}

	public static TextParser textParser(final String input, final Context context) {
		return new TextParser(input, context, LimitEnforcer.none());
	}

	public TextParser includeLeadingSpace() {
		this.includeLeadingSpace = true;
		return this;
	}

	/**
	 * Configure token types that should be ignored during parsing.
	 * When a token type is ignored, its markdown marker will be treated as plain text.
	 *
	 * @param ignoreTokenTypes the token types to ignore
	 * @return {@code this} for chaining
	 */
	public TextParser ignoreTokenTypes(final Collection<Token.TokenType> ignoreTokenTypes) {
		this.ignoreTokenTypes = Objects.requireNonNull(ignoreTokenTypes, "ignoreTokenTypes");
		return this;
	}

	public List<Node> parse() {
		while (index < input.length()) {
			state.apply(this);
		}

		// With an empty buffer, pending trailing breaks are dropped entirely.
		if (!buffer.isEmpty()) {
			// Handle trailing hardBreaks
			if (newLines.size() >= 2) {
				// We have more than one trailing hardBreak.
				// Flush the outputs and handle the trailing hardBreaks as a single newline.
				flushOutput(Normalize.normalizeNodes(inlineNodes, context));
				inlineNodes = new ArrayList<>();
				newLines.clear();
			}
			// Breaks are kept only when they sit between inline content and the trailing text.
			if (!newLines.isEmpty() && !inlineNodes.isEmpty() && lastInlineNode() instanceof InlineContent) {
				inlineNodes.addAll(newLines);
			}
			TextNodeFactory.createTextNode(buffer.toString()).ifPresent(inlineNodes::add);
		}
		// Unlike the flush for two or more breaks, this final group is flushed without
		// normalization.
		flushOutput(inlineNodes);
		return output;
	}

	/**
	 * Empty lists never reach the limit enforcer, and limits are checked before nodes join output.
	 */
	private void flushOutput(final List<Node> nodes) {
		if (nodes.isEmpty()) {
			return;
		}
		limitEnforcer.addContent(nodes);
		output.addAll(nodes);
	}

	enum ProcessState {
		/** Handling leading whitespace and context checking */
		NEWLINE {
			@Override
			void apply(final TextParser parser) {
				parser.parseNewline();
			}
		},

		/** Scanning for tokens while building the text buffer */
		BUFFER {
			@Override
			void apply(final TextParser parser) {
				parser.parseBuffer();
			}
		},

		/** Processing matched tokens */
		TOKEN {
			@Override
			void apply(final TextParser parser) {
				parser.parseToken();
			}
		};

		abstract void apply(final TextParser parser);
	}

	/// Process state handlers ///

	/// NEWLINE ///

	private void parseNewline() {
		// The do-while reads charAt(pos) before any bounds check, so it relies on index < length,
		// which the parse loop guarantees.
		int pos = index;
		int len = input.length();

		// Skip leading spaces and tabs
		char c;
		do {
			c = input.charAt(pos);
		} while ((c == ' ' || c == '\t') && ++pos < len);

		if (pos > index) {
			if (includeLeadingSpace) {
				buffer.append(input, index, pos);
			}
			index = pos;
			// Whitespace running to the end of input leaves the state as NEWLINE, and the parse
			// loop then stops.
			if (pos >= len) {
				return;
			}
		}

		// Unlike BUFFER, this also accepts leading keywords, because index is at the start of a
		// line.
		final Token.TokenType match = Keyword.parseAny(input, pos, context).orElse(null);

		if (isUsableToken(match)) {
			state = ProcessState.TOKEN;
			tokenType = match;
		} else {
			state = ProcessState.BUFFER;
		}
	}

	/// BUFFER ///

	private void parseBuffer() {
		// c is the char before index, seeded from the buffer so that a '{' already buffered still
		// restricts matching to parseOtherKeyword.
		char c = buffer.isEmpty() ? '\0' : buffer.charAt(buffer.length() - 1);
		int mark = index;

		while (index < input.length()) {
			final Token.TokenType match;
			if (c == '{') {
				match = Keyword.parseOtherKeyword(input, index).orElse(null);
			} else {
				match = Keyword.parseAnyExceptLeading(input, index, context).orElse(null);
			}
			if (isUsableToken(match)) {
				bufferFrom(mark);
				state = ProcessState.TOKEN;
				tokenType = match;
				return;
			}
			c = input.charAt(index);
			if (c == '\\') {
				bufferFrom(mark);
				// escapeHandler writes into the buffer itself and returns the index after the
				// escape.
				index = Escape.escapeHandler(input, index, buffer);
				mark = index;
			} else {
				index++;
			}
		}

		bufferFrom(mark);
	}

	private void bufferFrom(final int mark) {
		if (index > mark) {
			buffer.append(input, mark, index);
		}
	}

	/// TOKEN ///

	private void parseToken() {
		final Token token = Token.parseToken(input, tokenType, index, context);

		token.accept(textToken -> buffer.append(textToken.text()), this::handleNodeToken);

		index += token.length();
		// Hard breaks and tables end a line, so the next char is checked for leading keywords
		// again.
		state = (tokenType == Token.TokenType.HARD_BREAK || tokenType == Token.TokenType.TABLE)
				? ProcessState.NEWLINE : ProcessState.BUFFER;
	}

	private void handleNodeToken(final Token.NodeToken token) {

		// We received a matched node token which contains parsed nodes.

		if (newLines.size() >= 2 && (tokenType != Token.TokenType.HARD_BREAK || !buffer.isEmpty())) {
			// We have more than one trailing hardBreak.
			// Flush the outputs and handle the trailing hardBreaks as a single newline.
			flushOutput(Normalize.normalizeNodes(inlineNodes, context));
			// Keep the newLines state if we have consecutive media groups
			inlineNodes = isConsecutiveMediaGroups(token) ? new ArrayList<>(newLines) : new ArrayList<>();
			newLines.clear();
		}

		// Discard trailing hardBreaks if we don't have any context.
		if (inlineNodes.isEmpty()) {
			newLines.clear();
		}

		// Handle trailing hardBreaks and join the context if required
		if (isNewLineRequiredBetweenNodes(token)) {
			inlineNodes.addAll(newLines);
			newLines.clear();
		}

		// Handle any remaining text in the buffer.
		if (!buffer.isEmpty()) {
			inlineNodes.add(Text.text(buffer.toString()));
			buffer.setLength(0);
		}

		// Simply register the node in the list of context.
		// If it's a hard break store it to see if we need to join adjacent nodes
		// with a hard-break, otherwise filter them out.
		final List<Node> nodes = token.nodes();
		// Hard breaks wait in newLines until something follows. Any other non-empty node drops the
		// breaks that were not joined above.
		if (tokenType == Token.TokenType.HARD_BREAK) {
			newLines.addAll(nodes);
		} else if (!nodes.isEmpty()) {
			inlineNodes.addAll(nodes);
			newLines.clear();
		}
	}

	/// Helpers ///

	private boolean isUsableToken(@Nullable final Token.TokenType tokenType) {
		return tokenType != null && !ignoreTokenTypes.contains(tokenType);
	}

	/**
	 * True only when breaks are pending after inline content and either text is buffered or the
	 * next token starts with inline content other than a hard break.
	 */
	private boolean isNewLineRequiredBetweenNodes(Token.NodeToken nodeToken) {
		// We have two possible cases when we should join two nodes with a newLine:
		//
		// 1) buffer must be not empty
		//    - prevNode.type = inline and !hardBreak
		// 2) buffer is empty && last node is inline and !hardBreak
		if (!newLines.isEmpty() && !inlineNodes.isEmpty()) {
			final Node lastOldNode = lastInlineNode();
			if (!(lastOldNode instanceof InlineContent)) {
				return false;
			}

			// Handle case when an inline-token
			// follows inline text.
			if (!buffer.isEmpty()) {
				return true;
			}

			// The only remaining token type is NODE
			final List<Node> nextNodes = nodeToken.nodes();
			if (nextNodes.isEmpty()) {
				return false;
			}

			final Node firstNewNode = nextNodes.get(0);
			return firstNewNode instanceof InlineContent && !(firstNewNode instanceof HardBreak);
		}

		return false;
	}

	private Node lastInlineNode() {
		return inlineNodes.get(inlineNodes.size() - 1);
	}

	private boolean isConsecutiveMediaGroups(Token.NodeToken nodeToken) {
		// Check if we have two media groups following each other without any text between such as:
		// ![](media1)
		// ![](media2)
		// We want them to remain separate nodes
		return !inlineNodes.isEmpty()
				&& lastInlineNode() instanceof MediaGroup
				&& !nodeToken.nodes().isEmpty()
				&& nodeToken.nodes().get(0) instanceof MediaGroup;
	}
}
