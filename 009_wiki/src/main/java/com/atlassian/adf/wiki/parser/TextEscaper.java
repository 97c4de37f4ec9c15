/*
 * Rewrites wiki text into a caller-supplied buffer so that reserved symbols and force line breaks
 * become literal, while backslash escapes already present and text recognised as tokens are
 * carried through. A small state machine drives it: escape() repeatedly calls the current
 * ProcessState, whose handler appends to the buffer, moves index and picks the next state. NEWLINE
 * skips leading whitespace and tries leading keywords, BUFFER copies plain text until a backslash,
 * keyword or reserved symbol, and TOKEN copies a parsed token or neutralises its first character.
 * Handlers share index, state, tokenType and the buffer's last character.
 */
package com.atlassian.adf.wiki.parser;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.tokenize.ForceLineBreakParser;
import com.atlassian.adf.wiki.parser.tokenize.Keyword;
import com.atlassian.adf.wiki.parser.utils.Escape;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Escapes reserved symbols and {@link ForceLineBreakParser force line breaks} in non markdown
 * text, while leaving existing escaped symbols and formatting markdown alone.
 */
public class TextEscaper {

	interface StateHandler {
		Action apply(TextEscaper parser);
	}

	/**
	 * CONTINUE_FROM_HERE keeps index where the handler left it; CONTINUE_FROM_NEXT_CHAR makes
	 * escape() step past the character the handler consumed without advancing.
	 */
	enum Action {
		CONTINUE_FROM_HERE,
		CONTINUE_FROM_NEXT_CHAR
	}

	enum ProcessState {
		/** Handling leading whitespace and context checking */
		NEWLINE(TextEscaper::parseNewline),

		/** Scanning for tokens while building the text buffer */
		BUFFER(TextEscaper::parseBuffer),

		/** Processing matched tokens */
		TOKEN(TextEscaper::parseToken);

		private final StateHandler handler;

		ProcessState(final StateHandler handler) {
			this.handler = handler;
		}

		Action apply(final TextEscaper parser) {
			return handler.apply(parser);
		}
	}

	private final String input;

	private final Context context;

	private final StringBuilder buffer;

	private final Collection<Token.TokenType> ignoreTokenTypes;

	private final Collection<String> reservedSymbols;

	private ProcessState state = ProcessState.NEWLINE;

	private Token.TokenType tokenType = Token.TokenType.STRING;

	/**
	 * Position where the previous media token ends.
	 * If we're not careful, the text after it might be detected as a part of that media node.
	 */
	private int prevMediaTokenEndsAt = -1;

	/**
	 * Next input position to examine, moved both by the handlers and by escape().
	 */
	private int index;

	private TextEscaper(final String input, final Context context, final Collection<Token.TokenType> ignoreTokenTypes,
		final Collection<String> reservedSymbols, final StringBuilder buffer) {
		this.input = Objects.requireNonNull(input, "input");
		this.context = Objects.requireNonNull(context, "context");
		this.ignoreTokenTypes = Objects.requireNonNull(ignoreTokenTypes, "ignoreTokenTypes");
		this.reservedSymbols = Objects.requireNonNull(reservedSymbols, "reservedSymbols");
		this.buffer = Objects.requireNonNull(buffer, "buffer");
	}

	public static void escape(final String input, final Context context, final Collection<Token.TokenType> ignoreTokenTypes, final Collection<String> reservedSymbols, final StringBuilder buffer) {
		new TextEscaper(input, context, ignoreTokenTypes, reservedSymbols, buffer).escape();
	}

	public void escape() {

		// Each handler must either advance index or change state, otherwise this loop would make
		// no progress.
		while (index < input.length()) {
			final Action action = state.apply(this);

			switch (action) {
				case CONTINUE_FROM_HERE:
					//We don't increment the index as the new state might do.
					continue;
				case CONTINUE_FROM_NEXT_CHAR:
					index++;
					continue;
				default:
					throw new IllegalStateException("Unsupported action: " + action);
			}
		}
	}

	/// Process state handlers ///

	/// NEWLINE ///

	private Action parseNewline() {
		final int mark = index;

		// Blanks are scanned without copying and flushed in one append; a backslash among them
		// goes straight to backslash handling, which switches to BUFFER.
		while (index < input.length()) {
			switch (input.charAt(index)) {
				case ' ':
				case '\t':
					index++;
					continue;
				case '\\':
					if (index > mark) {
						buffer.append(input, mark, index);
					}
					return parseBackslashes();
			}
			break;
		}

		if (index > mark) {
			buffer.append(input, mark, index);
		}

		final Token.TokenType match = Keyword.parseLeadingKeyword(input, index).orElse(null);
		if (isUsableToken(match)) {
			state = ProcessState.TOKEN;
			tokenType = match;
			return Action.CONTINUE_FROM_HERE;
		}

		state = ProcessState.BUFFER;
		return Action.CONTINUE_FROM_HERE;
	}

	/// BUFFER ///

	private Action parseBuffer() {
		// Seeded from the buffer's last character so that a '{' written before this call still
		// selects parseOtherKeyword for the first position.
		char prevChar = buffer.length() > 0 ? buffer.charAt(buffer.length() - 1) : '\0';
		int mark = index;

		outer: while (index < input.length()) {
			final char c = input.charAt(index);

			if (c == '\\') {
				if (index > mark) {
					buffer.append(input, mark, index);
				}
				return parseBackslashes();
			}

			final Token.TokenType match = (prevChar == '{' ? Keyword.parseOtherKeyword(input, index)
					: Keyword.parseAnyExceptLeading(input, index, context)).orElse(null);
			prevChar = c;
			if (isUsableToken(match)) {
				state = ProcessState.TOKEN;
				tokenType = match;
				// index stays on the token's first character; the text before it is flushed below
				// and TOKEN starts at that same index.
				break;
			}

			// Symbols are tried in collection order, so when one is a prefix of another the
			// earlier one wins; after a match mark restarts behind the symbol.
			for (String reservedSymbol : reservedSymbols) {
				if (input.startsWith(reservedSymbol, index)) {
					if (index > mark) {
						buffer.append(input, mark, index);
					}
					handleReservedSymbol(reservedSymbol);
					mark = index;
					continue outer;
				}
			}

			index++;
		}

		if (index > mark) {
			buffer.append(input, mark, index);
		}
		return Action.CONTINUE_FROM_HERE;
	}

	/**
	 * Escapes every character of the symbol, reusing a trailing backslash already in the buffer:
	 * "{{" becomes "\{\{", and after an existing backslash only "{\{" is added. The returned
	 * action is not used by parseBuffer.
	 */
	private Action handleReservedSymbol(final String reservedSymbol) {
		// avoid double escaping
		if (!alreadyEscaped()) {
			buffer.append('\\');
		}
		buffer.append(reservedSymbol.charAt(0));
		for (int i = 1; i < reservedSymbol.length(); i++) {
			buffer.append('\\').append(reservedSymbol.charAt(i));
		}
		index += reservedSymbol.length();
		return Action.CONTINUE_FROM_HERE;
	}

	private Action parseBackslashes() {
		state = ProcessState.BUFFER;

		// start is the first backslash; the loop leaves index on the first other character or at
		// the end of input.
		int start = index++;
		while (index < input.length() && input.charAt(index) == '\\') {
			index++;
		}

		int backslashCount = index - start;

		// For a force line break the two backslashes come out as backslash, word joiner (U+2060),
		// backslash, so they no longer sit side by side.
		if (backslashCount == 2 && isUsableToken(Token.TokenType.FORCE_LINE_BREAK)
				&& ForceLineBreakParser.matches(input, start)) {
			buffer.append('\\').append("\u2060");
			return handleSingleBackslash();
		}

		return backslashCount == 1 ? handleSingleBackslash() : handleMultipleBackslashes(start);
	}

	/**
	 * Only the backslash is written; the character after it stays at index for BUFFER to scan. At
	 * end of input or before an escapable character a word joiner separates it from the backslash.
	 */
	private Action handleSingleBackslash() {
		if (index >= input.length()) {
			// Trailing backslash without escaped char
			buffer.append('\\').append("\u2060");
			return Action.CONTINUE_FROM_HERE;
		}

		final char c = input.charAt(index);

		if (Escape.escapedChar(c)) {
			buffer.append('\\').append("\u2060");
			return Action.CONTINUE_FROM_HERE;
		}

		buffer.append('\\');
		return Action.CONTINUE_FROM_HERE;
	}

	/**
	 * A run of two or more backslashes is copied unchanged. For input of three backslashes then
	 * '*', if '*' is escapable it is copied too and skipped via CONTINUE_FROM_NEXT_CHAR, so BUFFER
	 * never tests it as a reserved symbol.
	 */
	private Action handleMultipleBackslashes(final int start) {
		buffer.append(input, start, index);

		if (index >= input.length()) {
			// Ends with backslashes
			buffer.append("\u2060");
			return Action.CONTINUE_FROM_HERE;
		}

		final char c = input.charAt(index);

		if (Escape.escapedChar(c)) {
			// Backslashes followed by an escaped char
			buffer.append(c);
			return Action.CONTINUE_FROM_NEXT_CHAR;
		}

		return Action.CONTINUE_FROM_HERE;
	}

	/// TOKEN ///

	private Action parseToken() {
		final char c = input.charAt(index);

		// A token start preceded by a backslash in the buffer is copied as a literal character and
		// scanning resumes after it.
		if (alreadyEscaped() && Escape.escapedChar(c)) {
			buffer.append(c);
			state = ProcessState.BUFFER;
			return Action.CONTINUE_FROM_NEXT_CHAR;
		}

		return Token.parseToken(input, tokenType, index, context).fold(this::handleTextToken, this::handleNodeToken);
	}

	private Action handleTextToken(final Token.TextToken token) {
		// A media text token starting on the last character of the previous media node gets a
		// backslash in front, then the marker is cleared.
		if (tokenType == Token.TokenType.MEDIA && index == prevMediaTokenEndsAt) {
			buffer.append('\\');
			prevMediaTokenEndsAt = -1;
		}

		final int start = index;
		index += token.length();
		buffer.append(input, start, index);
		state = ProcessState.BUFFER;
		return Action.CONTINUE_FROM_HERE;
	}

	private Action handleNodeToken(final Token.NodeToken token) {
		// Records the last character of the first media node seen since the marker was cleared;
		// later ones leave it unchanged.
		if (tokenType == Token.TokenType.MEDIA && prevMediaTokenEndsAt == -1) {
			prevMediaTokenEndsAt = index + token.length() - 1;
		}

		final List<Node> nodes = token.nodes();
		// A token that yields a single Text node without marks is copied verbatim.
		if (nodes.size() == 1) {
			final Node node = nodes.get(0);
			if (node instanceof Text) {
				final Text text = (Text) node;
				if (text.marks().isEmpty()) {
					return handleRawText(token.length());
				}
			}
		}

		final char c = input.charAt(index);

		// Only the token's first character is written, and the rest is rescanned from the next
		// character: heading and quote markers get a word joiner, other escapable characters a
		// backslash unless one already precedes.
		if (tokenType == Token.TokenType.HEADING || tokenType == Token.TokenType.QUOTE) {
			buffer.append(c).append("\u2060");
		} else if (alreadyEscaped() || !Escape.escapedChar(c)) {
			buffer.append(c);
		} else {
			buffer.append('\\').append(c);
		}

		state = ProcessState.BUFFER;
		return Action.CONTINUE_FROM_NEXT_CHAR;
	}

	private Action handleRawText(final int len) {
		final int start = index;
		index += len;
		buffer.append(input, start, index);
		state = ProcessState.BUFFER;
		return Action.CONTINUE_FROM_HERE;
	}

	/// Helpers ///

	private boolean isUsableToken(@Nullable final Token.TokenType tokenType) {
		return tokenType != null && !ignoreTokenTypes.contains(tokenType);
	}

	/**
	 * True when the buffer ends with a backslash, whether this class wrote it or it was there
	 * before escaping started.
	 */
	private boolean alreadyEscaped() {
		return buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '\\';
	}
}
