/*
 * Models a numbered list of ListItem nodes with an optional, non-negative starting number. Every
 * ol and orderedList factory builds an empty list and then sets content or order on it. parse
 * reads the required content and then the order attribute through the setter, so a negative order
 * in the input throws the same IllegalArgumentException the setter throws. Plain-text output
 * numbers the items from the order, or from 1 when no order is set.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * A numbered list. The order is the number of its first item; without one, numbering starts at 1.
 */
public class OrderedList extends AbstractListNode<OrderedList> {
    static final Factory<OrderedList> FACTORY = new Factory<>("orderedList", OrderedList.class, OrderedList::parse);

    /**
     * Null means there is no order attribute, and serialization then leaves attrs out entirely.
     */
    @Nullable private Integer order;

    private OrderedList() {
    }

    public static OrderedList orderedList() {
        return new OrderedList();
    }

    public static OrderedList orderedList(final ListItem... content) {
        return orderedList().content(content);
    }

    public static OrderedList orderedList(final Iterable<? extends ListItem> content) {
        return orderedList().content(content);
    }

    public static OrderedList orderedList(final Stream<? extends ListItem> content) {
        return orderedList().content(content);
    }

    public static OrderedList ol() {
        return orderedList();
    }

    public static OrderedList ol(final int order) {
        return orderedList().order(order);
    }

    public static OrderedList ol(final ListItem... content) {
        return orderedList(content);
    }

    public static OrderedList ol(final Iterable<? extends ListItem> content) {
        return orderedList(content);
    }

    public static OrderedList ol(final Stream<? extends ListItem> content) {
        return orderedList(content);
    }

    public Optional<Integer> order() {
        return Optional.ofNullable(order);
    }

    public OrderedList order(@Nullable final Integer order) {
        // Zero is accepted. Only negative values are rejected, and null clears the value.
        if (order != null && order < 0) {
            throw new IllegalArgumentException("order cannot be negative: " + order);
        }
        this.order = order;
        return this;
    }

    @Override
    public OrderedList copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "orderedList";
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType()
                .let(this::addContent)
                .addIfPresent("attrs", order != null ? FieldMap.map("order", order) : null);
    }

    @Override
    protected boolean contentNodeEquals(final OrderedList other) {
        return Objects.equals(order, other.order);
    }

    @Override
    protected int contentNodeHashCode() {
        return Objects.hashCode(order);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("order", order);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Worked example: order 3 with items a and b gives "3. a", a newline, then "4. b". With
        // order unset, the same list starts at "1. ". An empty list appends nothing.
        final int first = order != null ? order : 1;
        for (int i = 0; i < content.size(); i++) {
            // The newline goes between items, never after the last one.
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(first + i).append(". ");
            content.get(i).appendPlainText(sb);
        }
    }

    private static OrderedList parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "orderedList");
        final OrderedList list = orderedList().parseRequiredContent(map, ListItem.class);
        // The order is applied through the setter, so the negative check also runs on parsed
        // input.
        ParserSupport.getAttrInt(map, "order").ifPresent(list::order);
        return list;
    }
}
