package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.model.node.Text;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.concurrent.Immutable;

/**
 * Represents a subscript or superscript effect on text characters.
 */
@Immutable
@Documentation(state = Documentation.State.REVIEWED, date = "2023-07-26")
public class SubSup extends AbstractMark implements FormattedTextMark {
    /**
     * The key uses the class only, so sub and sup share one MarkKey and count as the same kind of
     * mark.
     */
    static final MarkKey MARK_KEY = MarkKeys.byClass(SubSup.class);
    static final Factory<SubSup> FACTORY = new Factory<>("subsup", SubSup.class, SubSup::parse);
    /**
     * These are the only two instances. isSub and isSup compare by identity, so the constructor
     * must stay private and parse must return one of these.
     */
    private static final SubSup SUB = new SubSup(Type.SUB);
    private static final SubSup SUP = new SubSup(Type.SUP);
    private final Type type;
    private final Map<String, ?> map;

    private SubSup(final Type type) {
        this.type = type;
        // Built once per instance. Map.of is immutable, so toMap can hand out the same map every
        // time.
        map = Map.of(
                "type", "subsup",
                "attrs", Map.of(Mark.Attr.TYPE, type.type()));
    }

    /**
     * Returns a singleton SubSup mark for an 'sub' type.
     *
     * @return the SubSup mark
     */
    public static SubSup sub() {
        return SUB;
    }

    /**
     * Returns a Text node for a String with a SubSup mark for an 'sub' type.
     *
     * @param text the String to use
     * @return the Text node with the SubSup mark
     */
    public static Text sub(final String text) {
        return Text.text(text).sub();
    }

    /**
     * Returns a Text node for a Text node with a SubSup mark for an 'sub' type.
     *
     * @param text the Text to use
     * @return the Text node with the SubSup mark
     */
    public static Text sub(final Text text) {
        return text.sub();
    }

    /**
     * Returns a singleton SubSup mark for an 'sup' type.
     *
     * @return the SubSup mark
     */
    public static SubSup sup() {
        return SUP;
    }

    /**
     * Returns a Text node for a String with a SubSup mark for an 'sup' type.
     *
     * @param text the String to use
     * @return the Text node with the SubSup mark
     */
    public static Text sup(final String text) {
        return Text.text(text).sup();
    }

    /**
     * Returns a Text node for a Text node with a SubSup mark for an 'sup' type.
     *
     * @param text the Text to use
     * @return the Text node with the SubSup mark
     */
    public static Text sup(final Text text) {
        return text.sup();
    }

    /**
     * Indicates whether the type is 'sub'.
     *
     * @return true if type is 'sub', false otherwise
     */
    public boolean isSub() {
        return this == SUB;
    }

    /**
     * Indicates whether the type is 'sup'.
     *
     * @return true if type is 'sup', false otherwise
     */
    public boolean isSup() {
        return this == SUP;
    }

    /**
     * The type, 'sub' or 'sup'.
     *
     * @return the type of this mark
     */
    public Type type() {
        return type;
    }

    @Override
    public SubSup copy() {
        // Both instances are immutable singletons, so returning this is a valid copy.
        return this;
    }

    @Override
    public String elementType() {
        return Mark.Type.SUBSUP;
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public Map<String, ?> toMap() {
        return map;
    }

    private static SubSup parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, Mark.Type.SUBSUP);
        final String type = (String) ParserSupport.getAttrOrThrow(map, Mark.Attr.TYPE);
        return Type.PARSER.parse(type).toSubSup();
    }

    @Override
    public String toString() {
        // Produces, for example, "subsup[sub]".
        return elementType() + "[" + type.type() + "]";
    }

    public enum Type {
        /**
         * Uses method references rather than the SUB and SUP fields, so those fields are read only
         * when toSubSup is called. That happens after SubSup's static fields have been set, even
         * though building SUB initialises this enum.
         */
        SUB("sub", SubSup::sub),
        SUP("sup", SubSup::sup);

        /**
         * Matches the attribute text against each constant's type(), either "sub" or "sup".
         */
        static final EnumParser<Type> PARSER = new EnumParser<>(Type.class, Type::type);

        private final String type;
        private final Supplier<SubSup> toSubSup;

        Type(final String type, final Supplier<SubSup> toSubSup) {
            this.type = type;
            this.toSubSup = toSubSup;
        }

        /**
         * Returns the ADF identifier for a SubSup type.
         *
         * @return the ADF identifier
         */
        public String type() {
            return type;
        }

        SubSup toSubSup() {
            return toSubSup.get();
        }
    }
}
