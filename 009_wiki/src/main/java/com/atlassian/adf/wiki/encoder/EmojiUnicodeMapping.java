/*
 * Loads a properties resource once, when the class initializes, into an unmodifiable map and
 * answers key lookups against it. map returns an empty Optional when a key has no entry. A missing
 * resource or a read failure throws IllegalStateException during class initialization, so no
 * lookup can run against a partial table.
 */
package com.atlassian.adf.wiki.encoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * Mapping utility for unicode emoji.
 */
public class EmojiUnicodeMapping {

    private static final Map<String, String> MAPPING = initMapping();

    public static Optional<String> map(String key) {
        return Optional.ofNullable(MAPPING.get(key));
    }

    private static Map<String, String> initMapping() {
        try (InputStream is = EmojiUnicodeMapping.class.getResourceAsStream("/EmojiUnicodeMapping.properties")) {
            if (is == null) {
                throw new IllegalStateException("null resource");
            }

            Properties properties = new Properties();
            properties.load(is);

            Map<String, String> map = new HashMap<>(properties.size());
            properties.stringPropertyNames()
                    .forEach(k -> map.put(k, properties.getProperty(k)));

            // Wrapping keeps callers of map from changing the shared table.
            return Collections.unmodifiableMap(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
