/*
 * Models one list item: content nodes plus an optional localId. The many listItem and li overloads
 * all start from an empty item and add content. The String forms wrap text in a paragraph before
 * adding it. toMap writes attrs only when localId is set. parse needs content, then reads localId.
 * Validation rejects an empty item.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.LocalIdOptional;
import com.atlassian.adf.model.node.type.ListItemContent;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * One item of a bullet or ordered list. Plain strings become a paragraph of text.
 */
public class ListItem extends AbstractContentNode<ListItem, ListItemContent> implements LocalIdOptional<ListItem> {
    /**
     * Registers "listItem" so that maps of that type are read through parse.
     */
    static final Factory<ListItem> FACTORY = new Factory<>("listItem", ListItem.class, ListItem::parse);

    @Nullable private String localId;

    private ListItem() {
    }

    public static ListItem listItem() {
        // Gives an empty item. It fails validation until content is added.
        return new ListItem();
    }

    /**
     * A short alias; each li overload just forwards to the listItem overload with the same
     * arguments.
     */
    public static ListItem li() {
        return listItem();
    }

    public static ListItem listItem(final String content) {
        // The text is not added as is: content(String) turns it into a paragraph first.
        return listItem().content(content);
    }

    public static ListItem listItem(final String... content) {
        // All the strings go into one paragraph, not one paragraph per string.
        return listItem().content(content);
    }

    public static ListItem listItem(final ListItemContent content) {
        return listItem().content(content);
    }

    public static ListItem listItem(final ListItemContent... content) {
        return listItem().content(content);
    }

    public static ListItem listItem(final Iterable<? extends ListItemContent> content) {
        return listItem().content(content);
    }

    public static ListItem listItem(final Stream<? extends ListItemContent> content) {
        return listItem().content(content);
    }

    public static ListItem li(final String content) {
        return listItem(content);
    }

    public static ListItem li(final String... content) {
        return listItem(content);
    }

    public static ListItem li(final ListItemContent content) {
        return listItem(content);
    }

    public static ListItem li(final ListItemContent... content) {
        return listItem(content);
    }

    public static ListItem li(final Iterable<? extends ListItemContent> content) {
        return listItem(content);
    }

    public static ListItem li(final Stream<? extends ListItemContent> content) {
        return listItem(content);
    }

    public ListItem content(final String content) {
        // Wraps the text with Paragraph.p and adds that single paragraph through
        // content(ListItemContent).
        return content(Paragraph.p(content));
    }

    public ListItem content(final String... content) {
        // Hands every string to a single Paragraph.p call, so the item gains exactly one paragraph
        // node.
        return content(Paragraph.p(content));
    }

    @Override
    public Optional<String> localId() {
        return Optional.ofNullable(localId);
    }

    @Override
    public ListItem localId(@Nullable final String localId) {
        this.localId = localId;
        return this;
    }

    @Override
    public Class<ListItemContent> contentClass() {
        return ListItemContent.class;
    }

    @Override
    public ListItem copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "listItem";
    }

    @Override
    public Map<String, ?> toMap() {
        // When localId is null, addIfPresent gets null and no attrs key is written. Otherwise
        // attrs is {localId: ...}.
        return mapWithType()
                .let(this::addContent)
                .addIfPresent("attrs", localId != null ? FieldMap.map("localId", localId) : null);
    }

    @Override
    protected void contentNodeValidate() {
        // An item with no content fails validation.
        requireNotEmpty();
    }

    @Override
    protected boolean contentNodeEquals(final ListItem other) {
        // Only localId is compared in this hook, since it is the only field ListItem adds. The
        // hash below uses the same field.
        return Objects.equals(localId, other.localId);
    }

    @Override
    protected int contentNodeHashCode() {
        return Objects.hashCode(localId);
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        buf.appendField("localId", localId);
    }

    private static ListItem parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, "listItem");
        // Starts from the public empty builder, then requires the content of the map to be
        // non-empty ListItemContent.
        final ListItem item = listItem().parseRequiredContent(map, ListItemContent.class);
        LocalIdOptional.parseLocalId(item, map);
        return item;
    }
}
