/*
 * Builds and serialises a bullet list of ListItem children. Every factory, including the ul
 * aliases, starts from an empty list and adds items. toMap writes only the type and content, parse
 * requires content, and appendPlainText puts each item on its own line with "* ".
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.stream.Stream;

/**
 * A list whose items are shown with bullets.
 */
public class BulletList extends AbstractListNode<BulletList> {
    static final Factory<BulletList> FACTORY = new Factory<>("bulletList", BulletList.class, BulletList::parse);

    private BulletList() {
    }

    public static BulletList bulletList() {
        return new BulletList();
    }

    public static BulletList bulletList(final ListItem... content) {
        return bulletList().content(content);
    }

    public static BulletList bulletList(final Iterable<? extends ListItem> content) {
        return bulletList().content(content);
    }

    public static BulletList bulletList(final Stream<? extends ListItem> content) {
        return bulletList().content(content);
    }

    /**
     * The ul forms pass their arguments unchanged to the matching bulletList overloads.
     */
    public static BulletList ul() {
        return bulletList();
    }

    public static BulletList ul(final ListItem... content) {
        return bulletList(content);
    }

    public static BulletList ul(final Iterable<? extends ListItem> content) {
        return bulletList(content);
    }

    public static BulletList ul(final Stream<? extends ListItem> content) {
        return bulletList(content);
    }

    @Override
    public BulletList copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "bulletList";
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType().let(this::addContent);
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        // Example: items "a" and "b" give "* a\n* b". The first item has no leading newline and
        // the last has no trailing one, and an empty list appends nothing.
        for (int i = 0; i < content.size(); i++) {
            sb.append(i == 0 ? "* " : "\n* ");
            content.get(i).appendPlainText(sb);
        }
    }

    private static BulletList parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "bulletList");
        // Requires content, and reads each child as a ListItem.
        return bulletList().parseRequiredContent(map, ListItem.class);
    }
}
