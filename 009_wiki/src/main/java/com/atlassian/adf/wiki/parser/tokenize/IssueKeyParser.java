package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.InlineCard;
import com.atlassian.adf.util.Char;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.parser.Token;

import java.net.URL;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an issue key that has a registered inline card into that card.
 */
public class IssueKeyParser {
    /**
     * An issue URL: the key after "/browse/", optionally followed by "#icft=" and the same key.
     */
    private static final Pattern ISSUE_URL = Pattern.compile("https?://\\S+/browse/([A-Z][A-Z0-9_]*-\\d+)(?:#icft=\\1)?");

    private IssueKeyParser() {
    }

    /** An issue key and the URL of its card. */
    public record Issue(String key, String url) {
    }

    /**
     * A letter, digit, '_' or '-' directly before a key makes it part of another word.
     */
    public static boolean isEncroachingChar(char c) {
        return Char.isAlnum(c) || c == '_' || c == '-';
    }

    public static Token parse(String input, int position, Context context) {
        Pattern regex = context.issueKeyRegex().orElse(null);
        if (regex == null) {
            return Token.fallback(input, position);
        }
        Matcher matcher = regex.matcher(input).region(position, input.length());
        if (!matcher.lookingAt()) {
            return Token.fallback(input, position);
        }
        return getIssue(context, matcher.group())
            .<Token>map(issue -> new Token.NodeToken(issue.key().length(), buildInlineCard(issue)))
            .orElseGet(() -> Token.fallback(input, position));
    }

    /**
     * Returns the issue whose key is {@code text}, when its card is registered.
     */
    public static Optional<Issue> getIssue(Context context, String text) {
        String key = text.trim();
        return context.conversion().inlineCard(key).map(url -> new Issue(key, url));
    }

    public static InlineCard buildInlineCard(Issue issue) {
        return InlineCard.inlineCard(issue.url());
    }

    /**
     * Returns the issue key of an issue URL.
     */
    public static Optional<String> issueCardFromText(URL url) {
        Matcher matcher = ISSUE_URL.matcher(url.toString());
        return matcher.matches() ? Optional.of(matcher.group(1)) : Optional.empty();
    }
}
