/*
 * Models a status lozenge: a required text and Color, an optional style and local id, plus
 * StatusMark marks. The constructor and setters keep text and color non-null, and equals, hashing
 * and toMap rely on that. The String-taking factory and parse both convert colour names to Color
 * through Color.PARSER. parse requires the text and color attributes before it reads style, local
 * id and marks, and copy() round-trips through toMap and parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.StatusMark;
import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A status lozenge: a short text shown in one of the status colors.
 */
public class Status extends AbstractMarkedNode<Status, StatusMark>
        implements LocalIdOptional<Status>, CaptionContent, InlineContent {

    static final Factory<Status> FACTORY = new Factory<>("status", Status.class, Status::parse);

    private String text;
    /**
     * Stored as the enum; toMap writes its lowercase name.
     */
    private Color color;
    @Nullable private String style;
    @Nullable private String localId;

    private Status(final String text, final Color color) {
        this.text = Objects.requireNonNull(text, "text");
        this.color = Objects.requireNonNull(color, "color");
    }

    public static Status status(final String text, final Color color) {
        return new Status(text, color);
    }

    public static Status status(final String text, final String color) {
        // The name is looked up through PARSER, which is keyed by each constant's lowercase form;
        // for example, "green" gives GREEN.
        return new Status(text, Color.PARSER.parse(color));
    }

    public String text() {
        return text;
    }

    public Status text(final String text) {
        this.text = Objects.requireNonNull(text, "text");
        return this;
    }

    public Color color() {
        return color;
    }

    /**
     * The value of the color attribute, such as "green".
     */
    public String colorValue() {
        return color.color();
    }

    public Status color(final Color color) {
        this.color = Objects.requireNonNull(color, "color");
        return this;
    }

    public Optional<String> style() {
        return Optional.ofNullable(style);
    }

    public Status style(@Nullable final String style) {
        this.style = style;
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Status localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Status copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "status";
    }

    @Override
    public Class<StatusMark> markClass() {
        return StatusMark.class;
    }

    @Override
    protected boolean markedNodeEquals(final Status other) {
        // Color is compared by identity because enum constants are singletons. text can use equals
        // directly because it is never null.
        return color == other.color
                && text.equals(other.text)
                && Objects.equals(style, other.style)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int markedNodeHashCode() {
        return Objects.hash(text, color, style, localId);
    }

    @Override
    protected void appendMarkedNodeFields(final AbstractNode.ToStringHelper buf) {
        buf.appendTextField(text);
        buf.appendField("color", color);
        buf.appendField("style", style);
        buf.appendField("localId", localId);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        sb.append(text);
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType()
                .add("attrs", FieldMap.map("text", text)
                        .add("color", color.color())
                        .addIfPresent("style", style)
                        .addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    private static Status parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "status");
        // Both attributes are fetched with getAttrOrThrow, so a status map missing either one
        // cannot be parsed.
        final Status status = status(ParserSupport.getAttrOrThrow(map, "text", String.class),
                ParserSupport.getAttrOrThrow(map, "color", String.class));
        ParserSupport.getAttr(map, "style", String.class).ifPresent(status::style);
        LocalIdOptional.parseLocalId(status, map);
        return status.parseMarks(map);
    }

    public enum Color {
        NEUTRAL, PURPLE, BLUE, RED, YELLOW, GREEN;

        static final EnumParser<Color> PARSER = new EnumParser<>(Color.class, Color::color);

        /**
         * The value of the color attribute, such as "green".
         */
        public String color() {
            // Locale.ROOT keeps the lowercase name the same under any default locale; for example,
            // NEUTRAL becomes "neutral".
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
