/*
 * Parses an HTML ordered list into ADF ordered lists, keeping a start attribute only when it is a
 * non-negative integer. A missing, negative or unparseable value leaves numbering at 1.
 */
package com.atlassian.adf.html.parser;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.OrderedList;

import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;

/**
 * Parses an OL, numbering each of the list items depending on the {@literal start}
 * attribute.
 */
class OrderedListParser implements ElementParser {
    static final OrderedListParser INSTANCE = new OrderedListParser();

    private OrderedListParser() {}

    @Override
    public Stream<? extends Node> parse(HtmlParser htmlParser, Element html) {
        OrderedListSupplier factory = new OrderedListSupplier();
        final String start = html.attributes().get("start");
        if (!start.isEmpty()) {
            try {
                final int parsedStart = Integer.parseInt(start);
                if (parsedStart >= 0) {
                    factory.order(parsedStart);
                }
            } catch (NumberFormatException e) {
                // ignore invalid value.
            }
        }

        return BlockParser.parseBlock(htmlParser, html, factory);
    }

    /**
     * Hands out ordered lists whose numbering continues across calls.
     */
    static class OrderedListSupplier implements Supplier<OrderedList> {
        @Nullable
        private OrderedList prev;
        private int order = 1;

        void order(final int order) {
            this.order = order;
        }

        /**
         * From the second call on, order grows by the item count of the previous list, read at the
         * time of this call. For example, starting at 3, a first list holding 2 items makes the
         * next list start at 5.
         */
        @Override
        public OrderedList get() {
            if (prev != null) {
                this.order += prev.content().size();
            }
            prev = OrderedList.ol(order);
            return prev;
        }
    }
}
