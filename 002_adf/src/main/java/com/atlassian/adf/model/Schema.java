package com.atlassian.adf.model;

import com.atlassian.adf.util.InputStreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.annotation.Nullable;

/**
 * Representations of the JSON Schemas that govern the legal structure and content of ADF.
 * <p>
 * All schemas here are available in string form via the {@link Object#toString()} method.
 */
public abstract sealed class Schema {
    /**
     * Private ctor; only the nested schema types exist.
     */
    private Schema(final String filename) {
        this.filename = filename;
    }

    /**
     * This is the version of the schemas, which can be considered a version of ADF itself.
     */
    private static final String VERSION = "57.5.0";

    /**
     * The schema version of this ADF library.
     */
    public static String version() {
        return VERSION;
    }

    /**
     * The Full schema accurately reflects all features of ADF, which may not yet be supported by all client environments.
     */
    public static Schema.Full full() {
        return Full.FULL;
    }

    /**
     * The Stage0 schema accurately reflects the subset of ADF features which are guaranteed to be safely stored and
     * rendered to every client.
     */
    public static Schema.Stage0 stage0() {
        return Stage0.STAGE0;
    }

    /**
     * Looked up through this class's class loader. A missing resource raises IllegalStateException
     * instead of returning null.
     */
    private static URL url(final String filename) {
        URL url = Schema.class.getClassLoader().getResource(filename);
        if (url == null) {
            throw new IllegalStateException("Unable to load schema: " + filename + ": File not found");
        }
        return url;
    }

    /**
     * Convenience for {@code Schema.full().toString()}
     */
    public static String schema() {
        return full().toString();
    }

    public String filename() {
        return filename;
    }

    /**
     * Lazily filled cache that is neither volatile nor synchronized. Threads racing on the first
     * toString may each read the file, and the last write is kept.
     */
    @Nullable private String schema;
    private final String filename;

    @Override
    public String toString() {
        // The field is read once into a local so the value returned is the one just checked or
        // loaded.
        var cached = schema;
        if (cached == null) {
            // The stream is closed by try-with-resources. On an IOException the cache stays empty,
            // so a later call reads the file again.
            try (var is = url(filename).openStream()) {
                cached = InputStreamUtil.readUtf8(is);
                schema = cached;
            } catch (IOException ioe) {
                throw new IllegalStateException("Unable to load schema: " + ioe, ioe);
            }
        }
        return cached;
    }

    public static final class Full extends Schema {
        public static final String FILENAME = "full.json";
        /**
         * Single shared instance, so its cached schema text is loaded at most once per instance
         * after success.
         */
        public static final Full FULL = new Full();
        private Full() {
            super(FILENAME);
        }
    }

    public static final class Stage0 extends Schema {
        public static final String FILENAME = "stage-0.json";
        public static final Stage0 STAGE0 = new Stage0();
        private Stage0() {
            super(FILENAME);
        }
    }
}
