/*
 * Models an inline placeholder whose only data are a required text and an optional local id,
 * usable in captions and inline content. It has no content or marks, so validate() has nothing to
 * check, and equality, hashing and toString work directly on these two fields. copy() serializes
 * the node and parses it back, and parse requires the text attribute.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A placeholder: text that stands in a template until the user replaces it.
 */
public class Placeholder extends AbstractNode
        implements LocalIdOptional<Placeholder>, CaptionContent, InlineContent {

    static final Factory<Placeholder> FACTORY = new Factory<>("placeholder", Placeholder.class, Placeholder::parse);

    /**
     * Never null, because both the constructor and the setter enforce it. This lets equals call
     * text.equals without a guard.
     */
    private String text;
    @Nullable private String localId;

    private Placeholder(final String text) {
        this.text = Objects.requireNonNull(text, "text");
    }

    public static Placeholder placeholder(final String text) {
        return new Placeholder(text);
    }

    public String text() {
        return text;
    }

    public Placeholder text(final String text) {
        this.text = Objects.requireNonNull(text, "text");
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Placeholder localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Placeholder copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "placeholder";
    }

    /**
     * There are no checks here, because the only required field is guarded on every write.
     */
    @Override
    public void validate() {
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // The plain text is the placeholder's own text; for example, "Type here" renders exactly
        // as "Type here".
        sb.append(text);
    }

    @Override
    public Map<String, ?> toMap() {
        // attrs is always present because text is required; localId is added only when it is set.
        return mapWithType().add("attrs", FieldMap.map("text", text).addIfPresent("localId", localId));
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        return this == o || (o instanceof Placeholder other
                && text.equals(other.text) && Objects.equals(localId, other.localId));
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, localId);
    }

    @Override
    public String toString() {
        final ToStringHelper buf = new ToStringHelper(elementType());
        buf.appendTextField(text);
        buf.appendField("localId", localId);
        return buf.toString();
    }

    private static Placeholder parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "placeholder");
        // A missing text attribute makes getAttrOrThrow throw before any placeholder is built.
        final Placeholder placeholder = placeholder(ParserSupport.getAttrOrThrow(map, "text", String.class));
        LocalIdOptional.parseLocalId(placeholder, map);
        return placeholder;
    }
}
