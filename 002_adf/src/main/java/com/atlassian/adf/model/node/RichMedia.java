package com.atlassian.adf.model.node;

import com.atlassian.adf.util.EnumParser;

/**
 * Shared settings of nodes that show rich media, such as mediaSingle and embedCard.
 */
public interface RichMedia {
    /**
     * Where the media sits relative to the surrounding text.
     */
    enum Layout {
        WIDE("wide"),
        FULL_WIDTH("full-width"),
        CENTER("center"),
        WRAP_RIGHT("wrap-right"),
        WRAP_LEFT("wrap-left"),
        ALIGN_END("align-end"),
        ALIGN_START("align-start");

        static final EnumParser<Layout> PARSER = new EnumParser<>(Layout.class, Layout::layout);

        private final String layout;

        Layout(final String layout) {
            this.layout = layout;
        }

        /**
         * The value of the layout attribute, such as "wrap-left".
         */
        public String layout() {
            return layout;
        }
    }
}
