/*
 * Parses an OL element into ordered list nodes through BlockParser, using a stateful supplier for
 * the list nodes. The element's "start" attribute sets the first number. Each later list the
 * supplier makes continues the numbering after the items of the list it made before.
 */
package com.atlassian.adf.html.parser.v2;

import com.atlassian.adf.model.node.Node;
import com.atlassian.adf.model.node.OrderedList;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;

/**
 * Parser for the OL tag.
 */
class OrderedListParser implements ElementParser {

    static final OrderedListParser ORDERED_LIST = new OrderedListParser();

    private OrderedListParser() {}

    @Override
    public List<? extends Node> parse(HtmlParser htmlParser, Element html) {
        OrderedListSupplier factory = new OrderedListSupplier();
        // An absent value becomes -1, so it and any negative start keep the default of 1.
        int start = Attributes.getIntAttr(html, "start").orElse(-1);
        if (start >= 0) {
            factory.order(start);
        }
        return BlockParser.parseBlock(htmlParser, html, factory);
    }

    /**
     * Supplier of OrderedList objects that correctly computes order values.
     */
    static class OrderedListSupplier implements Supplier<OrderedList> {
        @Nullable
        private OrderedList prev;

        private int order = 1;

        void order(int order) {
            this.order = order;
        }

        @Override
        public OrderedList get() {
            // The previous list is read at this point, so its count includes items added after it
            // was returned; for example, with start 3 and two items, the next list starts at 5.
            if (prev != null) {
                order += prev.content().size();
            }
            prev = OrderedList.ol(order);
            return prev;
        }
    }
}
