/*
 * Models an inline mention of an id, with optional text, access level, user type, local id and
 * marks, and converts it to and from a map. parse reads the required id and then each optional
 * attr through the same setters callers use, so parsed text gets the same "@" prefixing and an
 * empty userType is treated as absent. appendPlainText chooses its output from the id, the text
 * and a feature flag. copy() is a round trip through toMap and parse.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.ctx.Feature;
import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.MentionMark;
import com.atlassian.adf.model.node.type.CaptionContent;
import com.atlassian.adf.model.node.type.InlineContent;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A mutable node: setters change this instance and return it for chaining. The id is never null,
 * because the constructor and id(String) both run validateId.
 */
@Documentation(
        state = Documentation.State.WRONG,
        date = "2023-07-26",
        comment = "the 'accessLevel' attribute is not restricted and an empty string is often used for it")
public class Mention extends AbstractMarkedNode<Mention, MentionMark>
        implements LocalIdOptional<Mention>, CaptionContent, InlineContent {
    // ids that mention a group rather than a single user
    private static final List<String> MENTION_GLOBAL_IDS = List.of("all", "here");

    /**
     * Plain-text placeholder used when there is no text, the id is not a group id, and the id
     * feature is off.
     */
    private static final String MENTION_UNKNOWN = "@unknown";

    static final Factory<Mention> FACTORY = new Factory<>("mention", Mention.class, Mention::parse);

    private String id;
    @Nullable private String accessLevel;
    @Nullable private String text;
    @Nullable private UserType userType;
    @Nullable private String localId;

    private Mention(final String id) {
        this.id = validateId(id);
    }

    /**
     * Throws NullPointerException for a null id.
     */
    public static Mention mention(final String id) {
        return new Mention(id);
    }

    public Mention id(final String id) {
        this.id = validateId(id);
        return this;
    }

    public String id() {
        return id;
    }

    public Optional<String> accessLevel() {
        return Optional.ofNullable(accessLevel);
    }

    public Mention accessLevel(final @Nullable String accessLevel) {
        // Stored as given, with no check against AccessLevel, so empty strings and other values
        // pass through to toMap.
        this.accessLevel = accessLevel;
        return this;
    }

    public Mention accessLevel(final @Nullable AccessLevel accessLevel) {
        // Stores the constant's name, so SITE becomes "SITE". Null clears the field.
        this.accessLevel = accessLevel != null ? accessLevel.name() : null;
        return this;
    }

    public Optional<UserType> userType() {
        return Optional.ofNullable(userType);
    }

    public Mention userType(final @Nullable String userType) {
        // Null or empty clears the user type without calling the parser, so an empty userType attr
        // parses as absent.
        if (userType == null || userType.isEmpty()) {
            this.userType = null;
            return this;
        }
        return userType(UserType.PARSER.parse(userType));
    }

    public Mention userType(final @Nullable UserType userType) {
        this.userType = userType;
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Mention localId(final @Nullable String localId) {
        this.localId = localId;
        return this;
    }

    public Optional<String> text() {
        return Optional.ofNullable(text);
    }

    public Mention text(final @Nullable String text) {
        // Adds a leading "@" when missing: "alice" becomes "@alice" and "@alice" is kept. An empty
        // string is stored as is, with no prefix.
        if (text == null) {
            this.text = null;
        } else if (text.isEmpty()) {
            this.text = text;
        } else if (text.charAt(0) == '@') {
            this.text = text;
        } else {
            this.text = "@" + text;
        }
        return this;
    }

    @Override
    protected boolean markedNodeEquals(final Mention other) {
        return userType == other.userType
                && id.equals(other.id)
                && Objects.equals(accessLevel, other.accessLevel)
                && Objects.equals(text, other.text)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int markedNodeHashCode() {
        return Objects.hash(accessLevel, id, text, userType, localId);
    }

    @Override
    protected void appendMarkedNodeFields(final AbstractNode.ToStringHelper buf) {
        buf.appendTextField(text);
        buf.appendField("id", id);
        buf.appendField("accessLevel", accessLevel);
        buf.appendField("userType", userType);
        buf.appendField("localId", localId);
    }

    @Override
    public Mention copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "mention";
    }

    @Override
    public Class<MentionMark> markClass() {
        return MentionMark.class;
    }

    @Override
    public Map<String, ?> toMap() {
        // The id is always written; every other attr is written only when set. userType is written
        // as its constant name, which UserType.PARSER reads back by Enum::name.
        return mapWithType()
                .add(
                        "attrs",
                        FieldMap.map().add("id", id)
                                .addIfPresent("text", text)
                                .addIfPresent("accessLevel", accessLevel)
                                .addMappedIfPresent("userType", userType, Enum::name)
                                .addIfPresent("localId", localId))
                .let(marks::addToMap);
    }

    @Override
    public void appendPlainText(StringBuilder sb) {
        // The group ids "all" and "here" always print as "@all" or "@here", even when text is set.
        // Otherwise a non-empty text wins. Without text, id "abc" prints as "@[abc]" when the
        // feature is on, and as "@unknown" when it is off.
        if (MENTION_GLOBAL_IDS.contains(id)) {
            sb.append('@').append(id);
        } else if (text != null && !text.isEmpty()) {
            sb.append(text);
        } else if (Feature.PLAINTEXT_MENTION_USE_ID.enabled()) {
            // without a text, fall back to showing the raw id
            sb.append("@[").append(id).append(']');
        } else {
            sb.append(MENTION_UNKNOWN);
        }
    }

    private static Mention parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "mention");
        // The id attr is required and read first, so the constructor's null check runs before any
        // optional attr is applied.
        final String id = ParserSupport.<String>getAttrOrThrow(map, "id");
        final Mention mention = new Mention(id);
        // Text passes through text(String), so a stored "bob" is read back as "@bob", and toMap
        // then writes "@bob".
        ParserSupport.<String>getAttr(map, "text", String.class).ifPresent(mention::text);
        ParserSupport.<String>getAttr(map, "accessLevel", String.class).ifPresent(mention::accessLevel);
        ParserSupport.<String>getAttr(map, "userType", String.class).ifPresent(mention::userType);
        LocalIdOptional.parseLocalId(mention, map);
        return mention.parseMarks(map);
    }

    private static String validateId(final String id) {
        return Objects.requireNonNull(id, "id");
    }

    public enum AccessLevel {
        NONE,
        SITE,
        APPLICATION,
        CONTAINER
    }

    public enum UserType {
        DEFAULT,
        SPECIAL,
        APP;

        /**
         * Matches on the constant name, so the attr must name a constant such as "APP"; case
         * handling is left to EnumParser.
         */
        static EnumParser<UserType> PARSER = new EnumParser<>(UserType.class, Enum::name);
    }
}
