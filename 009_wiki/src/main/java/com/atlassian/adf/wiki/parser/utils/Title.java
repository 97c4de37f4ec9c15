package com.atlassian.adf.wiki.parser.utils;

import com.atlassian.adf.model.mark.Strong;
import com.atlassian.adf.model.node.Paragraph;
import com.atlassian.adf.model.node.Text;

/**
 * The title of a macro, shown as a bold paragraph at the start of its content.
 */
public class Title {
    private Title() {
    }

    public static Paragraph title(String title) {
        return title.isEmpty() ? Paragraph.p() : Paragraph.p(Text.text(title, Strong.strong()));
    }
}
