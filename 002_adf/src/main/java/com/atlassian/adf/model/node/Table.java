/*
 * Models a table whose children are table rows, with an optional number-column flag, layout and
 * local id, plus table marks. parse checks the type, reads the rows, then each optional attribute
 * and then the marks. toMap writes the content, then attrs only when at least one attribute is
 * set, then the marks. copy is parse(toMap()), so the two must agree. The nested Layout enum maps
 * each constant to its attribute text in both directions.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.mark.type.TableMark;
import com.atlassian.adf.model.node.type.BodiedSyncBlockContent;
import com.atlassian.adf.model.node.type.DocContent;
import com.atlassian.adf.model.node.type.ExtensionFrameContent;
import com.atlassian.adf.model.node.type.LayoutColumnContent;
import com.atlassian.adf.model.node.type.NonNestableBlockContent;
import com.atlassian.adf.util.EnumParser;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A table of one or more rows.
 */
public class Table extends AbstractMarkedContentNode<Table, TableRow, TableMark>
        implements LocalIdOptional<Table>, BodiedSyncBlockContent, DocContent, ExtensionFrameContent,
        LayoutColumnContent, NonNestableBlockContent {

    static final Factory<Table> FACTORY = new Factory<>("table", Table.class, Table::parse);

    /**
     * A null field means the attribute is absent: toMap leaves it out, and parse leaves it null
     * when the map lacks it.
     */
    @Nullable private Boolean isNumberColumnEnabled;
    @Nullable private Layout layout;
    @Nullable private String localId;

    private Table() {
    }

    public static Table table() {
        return new Table();
    }

    /**
     * Varargs shortcut, so table(row1, row2) is the same as table().content(row1, row2).
     */
    public static Table table(final TableRow... content) {
        return table().content(content);
    }

    public Optional<Boolean> isNumberColumnEnabled() {
        return Optional.ofNullable(isNumberColumnEnabled);
    }

    public Table isNumberColumnEnabled(@Nullable final Boolean isNumberColumnEnabled) {
        this.isNumberColumnEnabled = isNumberColumnEnabled;
        return this;
    }

    public Optional<Layout> layout() {
        return Optional.ofNullable(layout);
    }

    public Table layout(@Nullable final Layout layout) {
        this.layout = layout;
        return this;
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public Table localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<TableRow> contentClass() {
        return TableRow.class;
    }

    @Override
    public Class<TableMark> markClass() {
        return TableMark.class;
    }

    @Override
    public Table copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "table";
    }

    @Override
    protected void contentNodeValidate() {
        // A table with no rows fails validation.
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final Table other) {
        // layout is an enum, so == is enough; the Boolean and String fields may be null and use
        // Objects.equals.
        return super.contentNodeEquals(other)
                && layout == other.layout
                && Objects.equals(isNumberColumnEnabled, other.isNumberColumnEnabled)
                && Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        // Folds the content hash and the attribute hash together with the usual 31 multiplier, so
        // tables with equal rows but different attributes usually hash apart.
        return super.contentNodeHashCode() * 31 + Objects.hash(isNumberColumnEnabled, layout, localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("isNumberColumnEnabled", isNumberColumnEnabled);
        buf.appendField("layout", layout);
        buf.appendField("localId", localId);
        super.appendContentNodeFields(buf);
    }

    @Override
    public Map<String, ?> toMap() {
        // Collects only the attributes that are set, and writes layout as its text, so FULL_WIDTH
        // goes out as "full-width".
        final FieldMap attrs = FieldMap.map()
                .addIfPresent("isNumberColumnEnabled", isNumberColumnEnabled)
                .addMappedIfPresent("layout", layout, Layout::layout)
                .addIfPresent("localId", localId);
        // An empty attrs map is left out entirely, so a plain table(row) serializes with no attrs
        // key.
        return mapWithType()
                .let(this::addContent)
                .addIf(!attrs.isEmpty(), "attrs", () -> attrs)
                .let(marks::addToMap);
    }

    private static Table parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "table");
        // Rows are parsed as TableRow before any attribute is read.
        final Table table = table().parseRequiredContent(map, TableRow.class);
        ParserSupport.getAttr(map, "isNumberColumnEnabled", Boolean.class).ifPresent(table::isNumberColumnEnabled);
        // The layout text goes through Layout.PARSER, so "wide" becomes WIDE; EnumParser decides
        // what happens to text it does not know.
        ParserSupport.getAttr(map, "layout", String.class).map(Layout.PARSER::parse).ifPresent(table::layout);
        LocalIdOptional.parseLocalId(table, map);
        return table.parseMarks(map);
    }

    /**
     * The allowed layout values. Each constant carries the exact text that toMap writes and PARSER
     * matches, because a name such as FULL_WIDTH differs from its text "full-width".
     */
    public enum Layout {
        DEFAULT("default"),
        CENTER("center"),
        WIDE("wide"),
        FULL_WIDTH("full-width"),
        ALIGN_START("align-start"),
        ALIGN_END("align-end");

        /**
         * Keyed on layout(), so parsing matches the attribute text and not the constant name.
         */
        static final EnumParser<Layout> PARSER = new EnumParser<>(Layout.class, Layout::layout);

        private final String layout;

        Layout(final String layout) {
            this.layout = layout;
        }

        /**
         * The value of the layout attribute, such as "full-width".
         */
        public String layout() {
            return layout;
        }
    }
}
