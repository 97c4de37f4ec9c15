package com.atlassian.adf.wiki.context;

import com.atlassian.adf.model.node.Media;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.parser.JsonParser;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Settings shared by one wiki transformer for parsing and encoding: the enabled feature flags,
 * the conversions between wiki names and document ids, and the JSON parser for the adf macro.
 */
public class Context {
    private final Set<FeatureFlag> enabled = new HashSet<>();
    private final Conversion conversion = new Conversion();
    private final Hydration hydration = new Hydration();
    private final JsonParser jsonParser;

    public Context(JsonParser jsonParser) {
        this.jsonParser = Objects.requireNonNull(jsonParser, "jsonParser");
    }

    public boolean isEnabled(FeatureFlag flag) {
        return enabled.contains(flag);
    }

    public Context enable(FeatureFlag... flags) {
        enabled.addAll(Set.of(flags));
        return this;
    }

    public Conversion conversion() {
        return conversion;
    }

    public Hydration hydration() {
        return hydration;
    }

    public JsonParser jsonParser() {
        return jsonParser;
    }

    /**
     * Matches the issue keys that have an inline card; empty while none is registered, so that no
     * issue key is recognised.
     */
    public Optional<Pattern> issueKeyRegex() {
        return Optional.ofNullable(conversion.issueKeyRegex);
    }

    /**
     * How a wiki file is shown: under the name {@code transform} if set, and embedded as an image
     * or else linked as an attachment.
     */
    public record MediaInfo(Optional<String> transform, boolean embed) {
    }

    /**
     * Receives the media and mentions as the parser creates them.
     */
    public interface WikiObserver {
        WikiObserver NONE = new WikiObserver() { };

        default void media(String filename, Media media) {
        }

        default void mention(String key, Mention mention) {
        }
    }

    /**
     * Maps between wiki names and document ids. Mention keys are held in lower case.
     */
    public static class Conversion {
        private final Map<String, String> mentions = new HashMap<>();
        private final Map<String, MediaInfo> media = new HashMap<>();
        private final Map<String, String> inlineCards = new HashMap<>();
        private WikiObserver wikiObserver = WikiObserver.NONE;
        private @Nullable Pattern issueKeyRegex;

        public Conversion mention(String key, String id) {
            mentions.put(key.toLowerCase(java.util.Locale.ROOT), id);
            return this;
        }

        public Optional<String> mention(String key) {
            return Optional.ofNullable(mentions.get(key.toLowerCase(java.util.Locale.ROOT)));
        }

        /**
         * Returns the wiki key of the mention with this id, if one is registered.
         */
        public Optional<String> mentionKey(String id) {
            return mentions.entrySet().stream()
                .filter(entry -> entry.getValue().equals(id))
                .map(Map.Entry::getKey)
                .findFirst();
        }

        public Conversion media(String original, String transform) {
            return media(original, transform, true);
        }

        public Conversion media(String original, String transform, boolean embed) {
            media.put(original, new MediaInfo(Optional.of(transform), embed));
            media.put(transform, new MediaInfo(Optional.of(original), embed));
            return this;
        }

        /**
         * Looks a media name up in both directions: a wiki file name gives its media id and a
         * media id gives its wiki file name.
         */
        public Optional<MediaInfo> media(String name) {
            return Optional.ofNullable(media.get(name));
        }

        /**
         * Returns the media id for a wiki file name; the name itself when none is registered.
         */
        public String mediaId(String filename) {
            return media(filename).flatMap(MediaInfo::transform).orElse(filename);
        }

        public Conversion inlineCard(String issueKey, String url) {
            inlineCards.put(issueKey, url);
            issueKeyRegex = Pattern.compile(inlineCards.keySet().stream()
                .sorted(Comparator.comparingInt(String::length).reversed())
                .map(Pattern::quote)
                .collect(Collectors.joining("|", "(?:", ")(?![A-Za-z0-9])")));
            return this;
        }

        public Optional<String> inlineCard(String issueKey) {
            return Optional.ofNullable(inlineCards.get(issueKey));
        }

        public WikiObserver wikiObserver() {
            return wikiObserver;
        }

        public Conversion wikiObserver(WikiObserver wikiObserver) {
            this.wikiObserver = Objects.requireNonNull(wikiObserver, "wikiObserver");
            return this;
        }
    }

    /**
     * Where created media are stored.
     */
    public static class Hydration {
        private final MediaHydration media = new MediaHydration();

        public MediaHydration media() {
            return media;
        }
    }

    public static class MediaHydration {
        private String targetCollectionId = "";

        public String targetCollectionId() {
            return targetCollectionId;
        }

        public MediaHydration targetCollectionId(String targetCollectionId) {
            this.targetCollectionId = Objects.requireNonNull(targetCollectionId, "targetCollectionId");
            return this;
        }
    }
}
