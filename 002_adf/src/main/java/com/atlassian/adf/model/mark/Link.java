/*
 * The link mark. The href is fixed at construction and passed through Element.nonEmpty, while the
 * title is an optional value set through a chained setter and may change later. parse reads both
 * from the attrs of a map and toMap writes them back. copy gives an independent instance because
 * the title can change.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.mark.type.CodeTextMark;
import com.atlassian.adf.model.mark.type.FormattedTextMark;
import com.atlassian.adf.model.mark.type.MediaInlineMark;
import com.atlassian.adf.model.mark.type.MediaMark;
import com.atlassian.adf.model.mark.type.MediaSingleMark;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * The "link" mark: the href it points to and an optional title.
 */
public class Link extends AbstractMark
        implements CodeTextMark, FormattedTextMark, MediaInlineMark, MediaMark, MediaSingleMark {
    static final MarkKey MARK_KEY = MarkKeys.byClass(Link.class);
    static final Factory<Link> FACTORY = new Factory<>("link", Link.class, Link::parse);

    private final String href;
    /**
     * Null means no title; toString then leaves it out, and toMap adds it only through
     * addIfPresent.
     */
    @Nullable private String title;

    private Link(String href) {
        this.href = Element.nonEmpty(href, "href");
    }

    public static Link link(String href) {
        return new Link(href);
    }

    public static Link link(URL href) {
        // Delegates with URL.toString, so the URL is stored as text and must be non-null.
        return link(href.toString());
    }

    public String href() {
        return href;
    }

    public Optional<String> title() {
        return Optional.ofNullable(title);
    }

    public Link title(@Nullable String title) {
        // Returns this so calls chain, as in link(u).title(t). equals and hashCode both depend on
        // the title, so changing it alters both results.
        this.title = title;
        return this;
    }

    @Override
    public Link copy() {
        // A new instance is needed here, because returning this would let a title change on the
        // copy reach the original.
        return link(href).title(title);
    }

    @Override
    public String elementType() {
        return "link";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType().add("attrs", FieldMap.map("href", href).addIfPresent("title", title));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Link other && href.equals(other.href) && Objects.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(href, title);
    }

    @Override
    public String toString() {
        return elementType() + "[href=" + href + (title != null ? ", title=" + title : "") + "]";
    }

    private static Link parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "link");
        // The href is required, while a missing title attribute leaves the title null.
        return link(ParserSupport.<String>getAttrOrThrow(map, "href"))
                .title(ParserSupport.<String>getAttr(map, "title").orElse(null));
    }
}
