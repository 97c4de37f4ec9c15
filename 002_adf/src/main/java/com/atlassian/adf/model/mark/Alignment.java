/*
 * Models the alignment mark, whose align attribute is either "center" or "end", and exposes
 * exactly two shared instances. Every way to get an Alignment ends in Align.toAlignment, which
 * returns one of those two constants: from an Align value, from an attribute string, or from a
 * parsed map. The constructor is private and is called only for those two constants, so identity
 * stands in for equality and copy can return this.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.mark.type.HeadingMark;
import com.atlassian.adf.model.mark.type.ParagraphMark;
import com.atlassian.adf.model.mark.type.PositionMark;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.concurrent.Immutable;

@Immutable
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class Alignment extends AbstractMark implements HeadingMark, ParagraphMark, PositionMark {

    /**
     * Every Alignment shares this one key, whatever its align value.
     */
    static final MarkKey MARK_KEY = MarkKeys.byClass(Alignment.class);
    private static final Alignment CENTER = new Alignment(Align.CENTER);
    private static final Alignment END = new Alignment(Align.END);
    static final Factory<Alignment> FACTORY = new Factory<>("alignment", Alignment.class, Alignment::parse);

    private final Align align;

    private Alignment(Align align) {
        this.align = Objects.requireNonNull(align, "align");
    }

    public static Alignment center() {
        return CENTER;
    }

    public static Alignment end() {
        return END;
    }

    public static Alignment alignment(String align) {
        // The string is matched by Align.PARSER against each constant's align() text. For example,
        // "end" resolves to Align.END and then to the END singleton.
        return alignment(Align.PARSER.parse(align));
    }

    public static Alignment alignment(Align align) {
        return align.toAlignment();
    }

    public Align align() {
        return align;
    }

    @Override
    public Alignment copy() {
        return this;
    }

    @Override
    public String elementType() {
        return "alignment";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public Map<String, ?> toMap() {
        // For END this gives attrs {align: "end"}, which is the same text that parse reads back.
        return mapWithType().add("attrs", FieldMap.map("align", align.align()));
    }

    @Override
    public String toString() {
        return elementType() + "[" + align + "]";
    }

    /**
     * Requires the align attribute as a String; getAttrOrThrow raises when the attribute is
     * absent.
     */
    private static Alignment parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "alignment");
        return alignment(ParserSupport.getAttrOrThrow(map, "align", String.class));
    }

    /**
     * Represents one of two possible values for the <code>align</code> attribute of an <code>alignment</code> mark.
     */
    public static enum Align {

        CENTER("center", Alignment::center),
        END("end", Alignment::end);

        final static EnumParser<Align> PARSER = new EnumParser<>(Align.class, Align::align);

        private final String align;
        /**
         * Held as a method reference, so the enum points at Alignment's singletons without calling
         * them while the enum itself initialises.
         */
        private final Supplier<Alignment> toAlignment;

        private Align(String align, Supplier<Alignment> toAlignment) {
            this.align = align;
            this.toAlignment = toAlignment;
        }

        public String align() {
            return align;
        }

        Alignment toAlignment() {
            return toAlignment.get();
        }

    }

}
