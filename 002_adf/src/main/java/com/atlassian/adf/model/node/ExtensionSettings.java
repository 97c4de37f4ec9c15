/*
 * Holds the attrs shared by extension nodes and moves them between a node and its map form. parse
 * reads extensionKey and extensionType as required attrs and parameters, text, layout and localId
 * as optional ones. toAttrs writes all six back in that order, and appendFields feeds the node's
 * toString. Fields are package-private and not final, so code in this package can assign them
 * directly, as parse does. equals and hashCode cover all six fields.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The attrs that every extension node holds: extensionKey and extensionType are required, while
 * parameters, text, layout and localId are optional.
 */
final class ExtensionSettings {
    /**
     * The constructor sets this and extensionType to non-null values; both are compared with
     * equals directly.
     */
    String extensionKey;
    String extensionType;
    /**
     * Null when absent; otherwise the LinkedHashMap that parameters() builds.
     */
    @Nullable Map<String, ?> parameters;
    @Nullable String text;
    @Nullable String layout;
    @Nullable String localId;

    ExtensionSettings(final String extensionKey, final String extensionType) {
        this.extensionKey = Objects.requireNonNull(extensionKey, "extensionKey");
        this.extensionType = Objects.requireNonNull(extensionType, "extensionType");
    }

    void parameters(@Nullable final Map<String, ?> parameters) {
        // Copies only the top-level entries into a new LinkedHashMap, which keeps their order;
        // nested values are shared with the caller's map.
        this.parameters = parameters != null ? new LinkedHashMap<>(parameters) : null;
    }

    static ExtensionSettings parse(final Map<String, ?> map) {
        // getAttrOrThrow makes a map missing either required attr fail before any optional attr is
        // read.
        final ExtensionSettings settings = new ExtensionSettings(
                ParserSupport.getAttrOrThrow(map, "extensionKey", String.class),
                ParserSupport.getAttrOrThrow(map, "extensionType", String.class));
        // The attr is read as a raw Map and cast to Map<String, ?> without checking its keys; a
        // missing attr gives null, which leaves parameters null.
        settings.parameters(Cast.unsafeCast(ParserSupport.getAttr(map, "parameters", Map.class).orElse(null)));
        settings.text = ParserSupport.getAttr(map, "text", String.class).orElse(null);
        settings.layout = ParserSupport.getAttr(map, "layout", String.class).orElse(null);
        settings.localId = ParserSupport.getAttr(map, "localId", String.class).orElse(null);
        return settings;
    }

    FieldMap toAttrs() {
        // Required attrs come first, then the optional ones through addIfPresent.
        return FieldMap.map("extensionKey", extensionKey)
                .add("extensionType", extensionType)
                .addIfPresent("parameters", parameters)
                .addIfPresent("text", text)
                .addIfPresent("layout", layout)
                .addIfPresent("localId", localId);
    }

    void appendFields(final AbstractNode.ToStringHelper buf) {
        buf.appendField("extensionKey", extensionKey);
        buf.appendField("extensionType", extensionType);
        buf.appendField("parameters", parameters);
        buf.appendTextField(text);
        buf.appendField("layout", layout);
        buf.appendField("localId", localId);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        // The pattern test fails for null and for other types, so these return false instead of
        // throwing.
        return this == o || (o instanceof ExtensionSettings other
                && extensionKey.equals(other.extensionKey)
                && extensionType.equals(other.extensionType)
                && Objects.equals(parameters, other.parameters)
                && Objects.equals(text, other.text)
                && Objects.equals(layout, other.layout)
                && Objects.equals(localId, other.localId));
    }

    @Override
    public int hashCode() {
        return Objects.hash(extensionKey, extensionType, parameters, text, layout, localId);
    }
}
