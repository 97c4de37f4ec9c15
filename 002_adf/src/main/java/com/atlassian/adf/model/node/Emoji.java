/*
 * Models the inline "emoji" node: a required short name plus optional id, text and localId, and
 * marks. shortName goes through requireNonNull in both the constructor and its setter, and every
 * setter returns this for chaining. toMap always writes shortName in attrs and hands each optional
 * field to addIfPresent. parse requires shortName, reads the others when present, then marks, and
 * copy is toMap followed by parse. Plain text prefers the text field and falls back to the short
 * name.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.EmojiMark;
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
 * An emoji, named by its short name such as ":smile:", with an optional id and text.
 */
public class Emoji extends AbstractMarkedNode<Emoji, EmojiMark>
        implements LocalIdOptional<Emoji>, CaptionContent, InlineContent {

    static final Factory<Emoji> FACTORY = new Factory<>("emoji", Emoji.class, Emoji::parse);

    /**
     * Never null: every write goes through requireNonNull.
     */
    private String shortName;
    /**
     * Null means absent for this and the next two fields; each is then passed as null to
     * addIfPresent in toMap.
     */
    @Nullable private String id;
    @Nullable private String text;
    @Nullable private String localId;

    private Emoji(final String shortName) {
        this.shortName = Objects.requireNonNull(shortName, "shortName");
    }

    public static Emoji emoji(final String shortName) {
        return new Emoji(shortName);
    }

    public String shortName() {
        return shortName;
    }

    public Emoji shortName(final String shortName) {
        this.shortName = Objects.requireNonNull(shortName, "shortName");
        return this;
    }

    public Optional<String> id() {
        return Optional.ofNullable(id);
    }

    public Emoji id(@Nullable final String id) {
        this.id = id;
        return this;
    }

    public Optional<String> text() {
        return Optional.ofNullable(text);
    }

    public Emoji text(@Nullable final String text) {
        this.text = text;
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Emoji localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Emoji copy() {
        // Copies through the map form, so the copy passes the same checks as parsed input.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "emoji";
    }

    @Override
    public Class<EmojiMark> markClass() {
        return EmojiMark.class;
    }

    @Override
    protected boolean markedNodeEquals(final Emoji other) {
        // shortName is compared with equals directly since it cannot be null; the optional fields
        // need Objects.equals.
        return shortName.equals(other.shortName)
                && Objects.equals(id, other.id)
                && Objects.equals(text, other.text)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int markedNodeHashCode() {
        return Objects.hash(shortName, id, text, localId);
    }

    @Override
    protected void appendMarkedNodeFields(final AbstractNode.ToStringHelper buf) {
        buf.appendField("shortName", shortName);
        buf.appendField("id", id);
        buf.appendTextField(text);
        buf.appendField("localId", localId);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Example: shortName ":smile:" with no text gives ":smile:"; the same emoji with text "X"
        // gives "X".
        sb.append(text != null ? text : shortName);
    }

    @Override
    public Map<String, ?> toMap() {
        // shortName goes first in the attrs map, followed by id, text and localId.
        return mapWithType()
                .add("attrs", FieldMap.map("shortName", shortName)
                        .addIfPresent("id", id)
                        .addIfPresent("text", text)
                        .addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    private static Emoji parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "emoji");
        // getAttrOrThrow makes a map without a string shortName fail before any optional field is
        // read.
        final Emoji emoji = emoji(ParserSupport.getAttrOrThrow(map, "shortName", String.class));
        // A missing id or text attr leaves the field null through ifPresent.
        ParserSupport.getAttr(map, "id", String.class).ifPresent(emoji::id);
        ParserSupport.getAttr(map, "text", String.class).ifPresent(emoji::text);
        LocalIdOptional.parseLocalId(emoji, map);
        // Marks are read last, and parseMarks returns the finished node.
        return emoji.parseMarks(map);
    }
}
