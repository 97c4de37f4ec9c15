/*
 * Turns a content link whose target starts with '~' into a mention node; other targets give no
 * result. The text after '~' is lowercased to form a lookup key. The conversion context maps the
 * key to an id, falling back to the text as typed. The feature flag decides whether empty text and
 * access-level attributes are set. Each mention created is reported to the wiki observer with its
 * key, while a bare '~' or a bare "accountid:" is kept as literal bracketed text.
 */
package com.atlassian.adf.wiki.parser.tokenize.links;

import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.wiki.context.Context;
import com.atlassian.adf.wiki.context.FeatureFlag;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class MentionLinkResolver implements LinkResolver.ContentLinkResolver {

    /**
     * When enabled, mentions carry only their id, without empty text or access-level attributes.
     */
    public static final FeatureFlag OMIT_EMPTY_ATTRIBUTES =
            new FeatureFlag(MentionLinkResolver.class, "OMIT_EMPTY_ATTRIBUTES");
    public static final MentionLinkResolver MENTION_LINK_RESOLVER = new MentionLinkResolver();

    private static final String ACCOUNTID_PREFIX = "accountid:";

    private MentionLinkResolver() {
    }

    @Override
    public Optional<List<? extends Node>> resolve(LinkParser.ContentLink link, Context context) {
        String notLinkBody = link.notLinkBody();
        return notLinkBody.isEmpty() || notLinkBody.charAt(0) != '~' ? Optional.empty() :
                Optional.of(Collections.singletonList(resolveMention(link, context)));
    }

    private InlineContent resolveMention(LinkParser.ContentLink link, Context context) {
        String mentionText = link.notLinkBody().substring(1);
        if (mentionText.isEmpty()) {
            // Puts the brackets back, so a bare "[~]" shows as typed.
            return Text.text("[~]");
        }

        String mentionKey = mentionText.toLowerCase(Locale.ROOT);
        // Only an exact "accountid:" with nothing after it matches, in any case, e.g.
        // "~AccountID:".
        if (ACCOUNTID_PREFIX.equals(mentionKey)) {
            return Text.text("[" + link.originalLinkText() + "]");
        }

        // The lowercased key is used for lookup, but the fallback id keeps the case of the
        // original text.
        String id = context.conversion().mention(mentionKey).orElse(mentionText);
        final Mention mention;
        if (context.isEnabled(OMIT_EMPTY_ATTRIBUTES)) {
            mention = Mention.mention(id);
        } else {
            mention = Mention.mention(id).text("").accessLevel("");
        }

        context.conversion().wikiObserver().mention(mentionKey, mention);
        return mention;
    }
}
