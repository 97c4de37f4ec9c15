package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.VAlign;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Models the shared behaviour of table cells and table headers.
 *
 * @param <N> The sub type of object.
 */
public interface TableCellNode<N extends TableCellNode<N>>
        extends TableRowContent, ContentNode<N, TableCellContent> {
    /**
     * Cells and headers share this type; this flag tells them apart without instanceof.
     */
    boolean isHeader();

    Optional<String> background();

    /**
     * Sets this object's background.
     *
     * @param background The background.
     *
     * @return this object.
     */
    N background(@Nullable String background);

    /**
     * Empty when unset. Passing null to the setter is allowed, and colspan has no setter of its
     * own: it changes only together with colwidth.
     */
    Optional<Integer> rowspan();

    /**
     * Sets the rowspan on this object.
     *
     * @param rowspan How many rows this object represents.
     *
     * @return this object.
     */
    N rowspan(@Nullable Integer rowspan);

    /**
     * Returns the number of columns that this object represents.
     *
     * @return the number of columns that this object represents.
     */
    Optional<Integer> colspan();

    /**
     * Returns the widths of the columns that this object represents.
     *
     * @return the widths of the columns that this object represents.
     */
    Optional<int[]> colwidth();

    /**
     * Sets {@code colspan} and {@code colwidth} together.
     *
     * @param colspan  The new column span value.
     * @param colwidth The new column width value.
     *
     * @return this object.
     */
    N colspanAndColwidth(@Nullable Integer colspan, @Nullable int[] colwidth);

    Optional<VAlign> valign();

    N valign(@Nullable VAlign valign);

    /**
     * Text shorthands that return N. The content(N...) overloads from ContentNode remain available
     * for node children.
     */
    N content(String content);

    N content(String... contents);
}
