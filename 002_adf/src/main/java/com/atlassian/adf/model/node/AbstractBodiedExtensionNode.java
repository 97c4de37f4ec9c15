/*
 * Shared base for extension nodes that carry content. The extension attributes live in one
 * ExtensionSettings object, and every getter and chained setter reads or writes it, returning
 * self() as the concrete node type. Validation, equality, hashing, toString and toMap each combine
 * these settings with the content and marks handled by the superclass.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.node.type.ExtensionNode;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Base of the extension nodes with a body: bodiedExtension and multiBodiedExtension.
 */
abstract class AbstractBodiedExtensionNode<N extends AbstractBodiedExtensionNode<N, C, M>, C extends Node, M extends Mark>
        extends AbstractMarkedContentNode<N, C, M> implements ExtensionNode<N, M> {
    protected final ExtensionSettings settings;

    protected AbstractBodiedExtensionNode(final ExtensionSettings settings) {
        // The settings object is kept as passed, not copied, so nodes built from the same instance
        // share every later setter change.
        this.settings = Objects.requireNonNull(settings, "settings");
    }

    @Override
    public String extensionKey() {
        return settings.extensionKey;
    }

    @Override
    public N extensionKey(final String extensionKey) {
        // The key and type are mandatory. A null throws here and leaves the old value in place.
        settings.extensionKey = Objects.requireNonNull(extensionKey, "extensionKey");
        return self();
    }

    @Override
    public String extensionType() {
        return settings.extensionType;
    }

    @Override
    public N extensionType(final String extensionType) {
        settings.extensionType = Objects.requireNonNull(extensionType, "extensionType");
        return self();
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(settings.localId);
    }

    @Override
    public N localId(@Nullable final String localId) {
        settings.localId = localId;
        return self();
    }

    @Override
    public Optional<String> text() {
        return Optional.ofNullable(settings.text);
    }

    @Override
    public N text(@Nullable final String text) {
        settings.text = text;
        return self();
    }

    @Override
    public Optional<Map<String, ?>> parameters() {
        return Optional.ofNullable(settings.parameters);
    }

    @Override
    public N parameters(@Nullable final Map<String, ?> parameters) {
        // Unlike the other setters, this one delegates to a settings method instead of assigning a
        // field.
        settings.parameters(parameters);
        return self();
    }

    public Optional<String> layout() {
        return Optional.ofNullable(settings.layout);
    }

    public N layout(@Nullable final String layout) {
        settings.layout = layout;
        return self();
    }

    @Override
    protected void contentNodeValidate() {
        // Validation at this level consists only of requireNotEmpty on the content.
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final N other) {
        return super.contentNodeEquals(other) && settings.equals(other.settings);
    }

    @Override
    protected int contentNodeHashCode() {
        // Uses the usual 31-multiplier combination, so a super hash of 7 and a settings hash of 3
        // give 7*31+3 = 220.
        return super.contentNodeHashCode() * 31 + settings.hashCode();
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        // The settings fields are appended before the content fields, which sets their order in
        // the text form.
        settings.appendFields(buf);
        super.appendContentNodeFields(buf);
    }

    @Override
    public Map<String, ?> toMap() {
        // Builds the map in this order: type, content, attrs from the settings, then the marks.
        return mapWithType().let(this::addContent).add("attrs", settings.toAttrs()).let(marks::addToMap);
    }
}
