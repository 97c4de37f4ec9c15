/*
 * Matches wiki emoticons at a position and builds emoji nodes from them. It also maps a short name
 * back to its emoticon. Both directions use one table, filled once when the class loads, which
 * maps each emoticon to its short name wrapped in colons.
 */
package com.atlassian.adf.wiki.parser.tokenize;

import com.atlassian.adf.model.node.Emoji;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.encoder.EmojiUnicodeMapping;
import com.atlassian.adf.wiki.parser.Token;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Turns the wiki emoticons, such as {@code :)} or {@code (y)}, into emoji. The first emoticon
 * listed for a short name is the one the encoder writes.
 */
public class EmojiParser {
    /**
     * Insertion order decides both which emoticon parse tries first and which one emoticon
     * returns, such as ":)" rather than ":-)" for ":slight_smile:".
     */
    private static final Map<String, String> SHORT_NAMES = new LinkedHashMap<>();

    static {
        add("slight_smile", ":)", ":-)");
        add("disappointed", ":(", ":-(");
        add("stuck_out_tongue", ":P", ":-P", ":p", ":-p");
        add("smiley", ":D", ":-D");
        add("wink", ";)", ";-)");
        add("thumbsup", "(y)");
        add("thumbsdown", "(n)");
        add("information_source", "(i)");
        add("white_check_mark", "(/)");
        add("x", "(x)");
        add("warning", "(!)");
        add("heavy_plus_sign", "(+)");
        add("heavy_minus_sign", "(-)");
        add("question", "(?)");
        add("bulb", "(on)");
        add("star", "(*)");
        add("flag_on", "(flagon)");
    }

    private EmojiParser() {
    }

    private static void add(String name, String... emoticons) {
        for (String emoticon : emoticons) {
            // Each emoticon is a key; an emoticon listed twice would keep the last name.
            SHORT_NAMES.put(emoticon, ":" + name + ":");
        }
    }

    public static Token parse(String input, int position, Context context) {
        // Keys are tried in insertion order and the first prefix match wins. No listed emoticon
        // starts with another one, so the order does not change which one matches.
        for (Map.Entry<String, String> entry : SHORT_NAMES.entrySet()) {
            if (input.startsWith(entry.getKey(), position)) {
                String shortName = entry.getValue();
                Emoji emoji = Emoji.emoji(shortName);
                // The colons are stripped for the lookup, so ":wink:" looks up "wink"; the emoji
                // gets text only when a mapping exists.
                EmojiUnicodeMapping.map(shortName.substring(1, shortName.length() - 1)).ifPresent(emoji::text);
                // Consumes exactly the emoticon, for example 3 characters for ":-)".
                return new Token.NodeToken(entry.getKey().length(), emoji);
            }
        }
        return Token.fallback(input, position);
    }

    /**
     * Returns the emoticon that stands for an emoji short name.
     */
    public static Optional<String> emoticon(String shortName) {
        // Reverse lookup by linear scan; a name that is not in the table gives empty.
        return SHORT_NAMES.entrySet().stream()
            .filter(entry -> entry.getValue().equals(shortName))
            .map(Map.Entry::getKey)
            .findFirst();
    }
}
