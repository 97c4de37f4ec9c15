/*
 * Base for table cells whose content is TableCellContent, with optional attributes background,
 * colspan, colwidth, rowspan and valign. colspan and colwidth are always set together through
 * colspanAndColwidth, so their combined rule is checked in one place before either field changes.
 * parseTableNode fills the cell from a parsed map, and toMap writes it back, with attrs only when
 * at least one is set. Every appended child, whether built or parsed, passes through
 * validateContentNodeForAppend, which adjusts code blocks, paragraphs and nested expands for use
 * inside a cell. A cell with no content fails validate, toMap and parsing.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.node.TableCellException;
import com.atlassian.adf.model.node.type.TableCellContent;
import com.atlassian.adf.model.node.type.TableCellNode;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public abstract class AbstractTableCellNode<N extends AbstractTableCellNode<N>>
    extends AbstractContentNode<N, TableCellContent> implements TableCellNode<N>
{
    @Nullable private String background;
    @Nullable private Integer colspan;
    /**
     * When set, its length equals the effective colspan; the colwidth() getter returns a clone, so
     * callers cannot change the stored array through it.
     */
    @Nullable private int[] colwidth;
    @Nullable private Integer rowspan;
    @Nullable private VAlign valign;

    @Override
    public Class<TableCellContent> contentClass() {
        return TableCellContent.class;
    }

    @Override
    public Optional<String> background() {
        return Optional.ofNullable(background);
    }

    @Override
    public N background(@Nullable String background) {
        this.background = background;
        return self();
    }

    public N content(String content) {
        // A plain string becomes a single paragraph before it is appended.
        return content(Paragraph.p(content));
    }

    public N content(String... content) {
        return content(Paragraph.p(content));
    }

    @Override
    public Optional<Integer> rowspan() {
        return Optional.ofNullable(rowspan);
    }

    @Override
    public N rowspan(@Nullable Integer rowspan) {
        // Zero and negative values throw, while null clears the rowspan.
        checkRowspan(rowspan);
        this.rowspan = rowspan;
        return self();
    }

    @Override
    public Optional<Integer> colspan() {
        return Optional.ofNullable(colspan);
    }

    @Override
    public Optional<int[]> colwidth() {
        return Optional.ofNullable(colwidth).map(array -> array.clone());
    }

    public N colspan(@Nullable Integer colspan) {
        // Setting colspan alone clears colwidth: colspan(2) after colwidth(100, 200) leaves
        // colwidth null.
        return colspanAndColwidth(colspan, null);
    }

    public N colwidth(@Nullable int... colwidth) {
        // colspan is taken from the array length, so colwidth(100, 200) sets colspan 2. A null
        // array clears both fields, and an empty one throws ColspanNotPositive because its length
        // is 0.
        return colwidth != null
            ? colspanAndColwidth(colwidth.length, colwidth)
            : colspanAndColwidth(null, null);
    }

    @Override
    public N colspanAndColwidth(@Nullable Integer colspan, @Nullable int[] colwidth) {
        // Checked before assignment, so a rejected pair leaves the previous values in place.
        checkColspanAndColwidth(colspan, colwidth);
        this.colspan = colspan;
        this.colwidth = colwidth;
        return self();
    }

    @Override
    public Optional<VAlign> valign() {
        return Optional.ofNullable(valign);
    }

    @Override
    public N valign(@Nullable VAlign valign) {
        this.valign = valign;
        return self();
    }

    @Override
    public void validate() {
        super.validate();
        requireNotEmpty();
    }

    @Override
    public Map<String, ?> toMap() {
        // Throws ContentRequired for an empty cell rather than writing an empty content list.
        requireNotEmpty();
        // Only set attributes are written; colwidth becomes a List<Integer> and valign its value()
        // string.
        Map<String, ?> attrs = FieldMap.map()
            .addIfPresent("background", background)
            .addIfPresent("colspan", colspan)
            .addMappedIfPresent("colwidth", colwidth,
                cw -> Arrays.stream(cw).boxed().collect(Collectors.toList())
            )
            .addIfPresent("rowspan", rowspan)
            .addMappedIfPresent("valign", valign, VAlign::value);
        // content is always written, while the attrs key is left out entirely when no attribute is
        // set.
        return FieldMap.map("type", elementType())
            .let(this::addContent)
            .addIf(!attrs.isEmpty(), "attrs", () -> attrs);
    }

    /**
     * Null counts as 1, the width that colwidth must match.
     */
    private static int checkColspan(@Nullable Integer colspan) {
        if (colspan == null) {
            return 1;
        } else if (colspan <= 0) {
            throw new TableCellException.ColspanNotPositive(colspan);
        } else {
            return colspan;
        }
    }

    /**
     * colwidth must have exactly cols entries, none negative and at least one positive. For
     * example, colspan 2 with [100] throws a mismatch, and a null colspan with [0] throws for
     * having no positive value.
     */
    private static void checkColspanAndColwidth(@Nullable Integer colspan, @Nullable int[] colwidth) {
        int cols = checkColspan(colspan);
        if (colwidth != null) {
            if (colwidth.length != cols) {
                throw new TableCellException.ColwidthDoesNotMatchColspan(colspan, colwidth);
            } else {
                boolean allZero = true;
                for (int i = 0; i < colwidth.length; i++) {
                    if (colwidth[i] < 0) {
                        throw new TableCellException.ColwidthCannotBeNegative(i, colwidth[i]);
                    } else if (colwidth[i] > 0) {
                        allZero = false;
                    }
                }
                if (allZero) {
                    throw new TableCellException.ColwidthMustHaveAtLeastOnePositiveValue();
                }
            }
        }
    }

    protected N parseTableNode(Map<String, ?> map) {
        // Content is parsed first and must be a non-empty list; the attributes are read after it.
        parseRequiredContent(map, TableCellContent.class);
        background = ParserSupport.getAttr(map, "background", String.class).orElse(null);
        // Routed through the setter, so a parsed zero or negative rowspan throws just as it would
        // when built by hand.
        ParserSupport.getAttrInt(map, "rowspan").ifPresent(this::rowspan);
        // An unrecognised valign string becomes null instead of throwing.
        valign = ParserSupport.getAttr(map, "valign", String.class).flatMap(VAlign::forValue).orElse(null);
        Integer colspan = ParserSupport.getAttrInt(map, "colspan").orElse(null);
        int[] colwidth = parseColwidth(map);
        // The pair is applied only if either one is present, so a cell without both keeps null for
        // both.
        if (colspan != null || colwidth != null) {
            colspanAndColwidth(colspan, colwidth);
        }
        // Parsing can still end up with no content when empty-text repair drops every item, so
        // this check is repeated here.
        requireNotEmpty();
        return self();
    }

    @Nullable
    private int[] parseColwidth(Map<String, ?> map) {
        // An int[] is returned unchecked here, since colspanAndColwidth checks it later; a
        // Number[] or a List is converted; any other type throws ValueTypeMismatch.
        Object attr = ParserSupport.getAttr(map, "colwidth").orElse(null);
        if (attr == null || attr instanceof int[]) {
            return (int[]) attr;
        }
        final List<? extends Number> list;
        if (attr instanceof Number[]) {
            list = Arrays.stream((Number[]) attr).collect(Collectors.toList());
        } else if (attr instanceof List) {
            list = Cast.unsafeCast(attr);
        } else {
            throw new AdfException.ValueTypeMismatch("colwidth", "int[]", attr.getClass().getSimpleName());
        }
        boolean allZero = true;
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // The path colwidth[i] identifies the failing element when a value is not an int.
            int value = ParserSupport.asInt(list.get(i), "colwidth[" + i + ']');
            if (value < 0) {
                throw new TableCellException.ColwidthCannotBeNegative(i, value);
            }
            if (value > 0) {
                allZero = false;
            }
            result[i] = value;
        }
        // All-zero input such as [0, 0] is rejected here, before the colspan match is checked.
        if (allZero) {
            throw new TableCellException.ColwidthMustHaveAtLeastOnePositiveValue();
        }
        return result;
    }

    @Override
    protected void validateContentNodeForAppend(TableCellContent node) {
        // Runs for every appended child, parsed ones included. CodeBlock and NestedExpand get
        // disableMarks(this), Paragraph gets disableIndentation(this), and other content is left
        // unchanged.
        if (node instanceof CodeBlock) {
            ((CodeBlock) node).disableMarks(this);
        } else if (node instanceof Paragraph) {
            ((Paragraph) node).disableIndentation(this);
        } else if (node instanceof NestedExpand) {
            ((NestedExpand) node).disableMarks(this);
        }
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractTableCellNode<?> that = (AbstractTableCellNode<?>) o;
        // super.equals compares the content lists, and Arrays.equals compares colwidth element by
        // element.
        return super.equals(o)
            && Objects.equals(background, that.background)
            && Objects.equals(colspan, that.colspan)
            && Arrays.equals(colwidth, that.colwidth)
            && Objects.equals(rowspan, that.rowspan)
            && valign == that.valign;
    }

    @Override
    public final int hashCode() {
        int result = Objects.hash(super.hashCode(), background, colspan, rowspan, valign);
        // colwidth is hashed separately because Objects.hash would use the array's identity hash.
        result = 31 * result + Arrays.hashCode(colwidth);
        return result;
    }

    private static void checkRowspan(@Nullable Integer rowspan) {
        // Rejects zero as well as negative values; null is allowed.
        if (rowspan != null && rowspan <= 0) {
            throw new TableCellException.RowspanNegative(rowspan);
        }
    }
}
