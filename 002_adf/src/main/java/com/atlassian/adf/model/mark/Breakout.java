/*
 * Models a breakout mark for code blocks, expands, layout sections and both kinds of sync block,
 * pairing a required mode with an optional numeric width. An instance comes from wide() or
 * fullWidth(), and the width is then set fluently. parse follows the same order: it resolves the
 * mode string to a Mode constant, whose supplier builds the mark, and only then applies any width.
 * Because width can change after creation, copy round-trips through toMap and parse rather than
 * returning this.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.mark.type.BodiedSyncBlockMark;
import com.atlassian.adf.model.mark.type.CodeBlockMark;
import com.atlassian.adf.model.mark.type.ExpandMark;
import com.atlassian.adf.model.mark.type.LayoutSectionMark;
import com.atlassian.adf.model.mark.type.SyncBlockMark;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class Breakout extends AbstractMark implements BodiedSyncBlockMark, CodeBlockMark, ExpandMark,
        LayoutSectionMark, SyncBlockMark {

    static final MarkKey MARK_KEY = MarkKeys.byClass(Breakout.class);
    static final Factory<Breakout> FACTORY = new Factory<>("breakout", Breakout.class, Breakout::parse);

    private final Mode mode;
    /**
     * Null means there is no width: width() then returns an empty Optional and toString leaves it
     * out.
     */
    private @Nullable Number width;

    private Breakout(Mode mode) {
        this.mode = mode;
    }

    public static Breakout wide() {
        // Returns a fresh instance on each call, so setting a width on one breakout never affects
        // another.
        return new Breakout(Mode.WIDE);
    }

    public static Breakout fullWidth() {
        return new Breakout(Mode.FULL_WIDTH);
    }

    public Mode mode() {
        return mode;
    }

    public Optional<Number> width() {
        return Optional.ofNullable(width);
    }
    public Breakout width(@Nullable Number width) {
        this.width = width;
        return this;
    }

    @Override
    public Breakout copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "breakout";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Breakout that) {
            // Objects.equals compares Number values through their own equals, so an Integer 760
            // width and a Double 760.0 width are unequal.
            return mode == that.mode && Objects.equals(width, that.width);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, width);
    }

    @Override
    public Map<String, ?> toMap() {
        // The mode is written as its attribute text, e.g. "full-width" for FULL_WIDTH, and the
        // width is passed to addIfPresent.
        Map<String,Object> attrs = FieldMap.map("mode", mode.mode())
                .addIfPresent("width", width);
        return mapWithType().add("attrs", attrs);
    }

    @Override
    public String toString() {
        // Appends the enum constant itself, so its name appears instead of the attribute text,
        // e.g. breakout[FULL_WIDTH; width=760].
        StringBuilder sb = new StringBuilder(elementType()).append('[').append(mode);
        if (width != null) {
            sb.append("; width=").append(width);
        }
        return sb.append(']').toString();
    }

    private static Breakout parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "breakout");
        // The mode attribute is required as a String. For example, "wide" resolves to WIDE, whose
        // supplier calls Breakout.wide().
        Breakout breakout = Mode.PARSER.parse(ParserSupport.getAttrOrThrow(map, "mode", String.class)).toBreakout();
        // The width is applied only when the attribute is present as a Number; otherwise it stays
        // null.
        ParserSupport.getAttr(map, "width", Number.class).ifPresent(breakout::width);
        return breakout;
    }

    /**
     * Represents one of two possible values for the <code>mode</code> attribute of a <code>breakout</code> mark.
     */
    public static enum Mode {

        WIDE("wide", Breakout::wide),
        FULL_WIDTH("full-width", Breakout::fullWidth);

        private final String mode;
        private final Supplier<Breakout> toBreakout;
        final static EnumParser<Mode> PARSER = new EnumParser<>(Mode.class, Mode::mode);

        private Mode(String mode, Supplier<Breakout> toBreakout) {
            this.mode = mode;
            this.toBreakout = toBreakout;
        }

        public String mode() {
            return mode;
        }

        Breakout toBreakout() {
            return toBreakout.get();
        }

    }


}
