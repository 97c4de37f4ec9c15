/*
 * Shared base for extension nodes without content. All extension attributes sit in one
 * ExtensionSettings object that the getters and chained setters read and write, and each setter
 * returns self() as the concrete node type. Equality, hashing and toString use only the settings
 * at this level, and plain text comes from the optional text attribute.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.node.type.ExtensionNode;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Base of the extension nodes without a body: extension and inlineExtension.
 */
abstract class AbstractExtensionNode<N extends AbstractExtensionNode<N, M>, M extends Mark>
        extends AbstractMarkedNode<N, M> implements ExtensionNode<N, M> {
    protected final ExtensionSettings settings;

    protected AbstractExtensionNode(final ExtensionSettings settings) {
        // The settings are held by reference, not copied, so two nodes given the same settings
        // object see each other's setter changes.
        this.settings = Objects.requireNonNull(settings, "settings");
    }

    @Override
    public String extensionKey() {
        return settings.extensionKey;
    }

    @Override
    public N extensionKey(final String extensionKey) {
        // A null key fails in requireNonNull before the assignment, so the previous key survives.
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
        // This goes through a settings method instead of assigning the field, unlike the sibling
        // setters.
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
    protected boolean markedNodeEquals(final N other) {
        // Compares the settings alone; marks are not part of this comparison.
        return settings.equals(other.settings);
    }

    @Override
    protected int markedNodeHashCode() {
        return settings.hashCode();
    }

    @Override
    protected void appendMarkedNodeFields(final ToStringHelper buf) {
        settings.appendFields(buf);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Without a text attribute nothing is appended, so the node adds no plain text.
        text().ifPresent(sb::append);
    }

    @Override
    public Map<String, ?> toMap() {
        // Unlike the bodied variant, there is no content entry: just the type, attrs from the
        // settings and the marks.
        return mapWithType().add("attrs", settings.toAttrs()).let(marks::addToMap);
    }
}
