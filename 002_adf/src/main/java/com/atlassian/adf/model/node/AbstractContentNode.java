package com.atlassian.adf.model.node;

import com.atlassian.adf.ctx.Feature;
import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.node.ContentException;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.Functions;
import com.atlassian.adf.util.ParserSupport;
import com.atlassian.annotations.Internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Base class for implementing a {@link ContentNode} with default functionality.
 *
 * @param <C> type of the content node
 * @param <N> type of the node contained by this node
 */
@Internal
public abstract class AbstractContentNode<C extends AbstractContentNode<C, N>, N extends Node> extends AbstractNode implements ContentNode<C, N> {

    /**
     * This is the only mutable store. content() exposes a read-only view of it.
     */
    protected final List<N> content = new ArrayList<>();

    @Override
    public boolean isEmpty() {
        return content.isEmpty();
    }

    protected void requireNotEmpty() {
        if (isEmpty()) {
            throw new ContentException.ContentRequired();
        }
    }

    /**
     * Validates that a node is appropriate for appending to the content, before it is actually
     * appended. Implement by throwing an exception when the node is not appropriate.
     *
     * @param node the node to validate
     */
    protected void validateContentNodeForAppend(final N node) {}

    @Override
    public final List<N> content() {
        // The view reflects later appends and clears, but callers cannot modify through it.
        return Collections.unmodifiableList(content);
    }

    @Override
    public final C content(final N content) {
        // A single null item is not rejected here. It is caught inside the append loop and
        // reported with its index.
        return content(Collections.singleton(content).iterator());
    }

    @Override
    @SafeVarargs
    public final C content(final N... content) {
        Objects.requireNonNull(content, "content");
        return content(Arrays.asList(content).iterator());
    }

    @Override
    public final C content(final Iterable<? extends N> content) {
        Objects.requireNonNull(content, "content");
        return content(content.iterator());
    }

    @Override
    public final C content(final Stream<? extends N> content) {
        Objects.requireNonNull(content, "content");
        return content(content.iterator());
    }

    /**
     * Each item is checked on its own. Valid items are appended even when others fail, and the
     * first failure is thrown after the loop with later failures attached to it. Indices continue
     * from the current size. For example, with 2 existing items, appending [a, null] adds a and
     * reports the null at [3].
     */
    private C content(Iterator<? extends N> iter) {
        AdfException ex = null;
        int index = this.content.size();
        while (iter.hasNext()) {
            final N node = iter.next();
            try {
                Objects.requireNonNull(node, "content item");
                validateContentNodeForAppend(node);
                content.add(node);
            } catch (AdfException e) {
                ex = fixException(ex, e, index);
            } catch (RuntimeException e) {
                // Exceptions that are not ADF exceptions are wrapped so they can carry the index
                // backtrace too.
                ex = fixException(ex, new AdfException.UnexpectedRuntimeException(e), index);
            }
            ++index;
        }
        if (ex != null) {
            throw ex;
        }
        return self();
    }

    /**
     * The first failure is the one thrown. Later failures are added to it as suppressed
     * exceptions, each carrying its own index.
     */
    private static AdfException fixException(@Nullable final AdfException originalException,
            final AdfException newException,
            final int index) {
        newException.backtrace("[" + index + "]");
        if (originalException == null) {
            return newException;
        }
        originalException.addSuppressed(newException);
        return originalException;
    }

    @Override
    public Stream<Node> allNodes() {
        // Pre-order: this node first, then each child with its descendants. MediaSingle is not a
        // ContentNode, so it is expanded through its own allNodes.
        return Stream.concat(Stream.of(this), content.stream()
                .flatMap(node -> {
                    if (node instanceof ContentNode) {
                        return ((ContentNode<?, ?>) node).allNodes();
                    } else if (node instanceof MediaSingle) {
                        return ((MediaSingle) node).allNodes();
                    } else {
                        return Stream.of(node);
                    }
                }));
    }

    @Override
    public C clear() {
        content.clear();
        return self();
    }

    @Override
    public void removeIf(final Predicate<? super N> predicate) {
        // Works on a copy and calls replaceContent only when something was removed, so an
        // unmatched predicate leaves the content untouched.
        final List<N> newContent = new ArrayList<>(this.content);
        if (newContent.removeIf(predicate)) {
            replaceContent(newContent);
        }
    }

    @Override
    public void transformContent(final Function<? super N, ? extends N> transformer) {
        // A null result drops the node. Any result that is not the same instance counts as a
        // change, even one that is equal to the original.
        final List<N> newContent = new ArrayList<>(content.size());
        boolean modified = false;
        for (N before : content) {
            final N after = transformer.apply(before);
            if (after != before) {
                modified = true;
            }
            if (after != null) {
                newContent.add(after);
            }
        }
        if (modified) {
            replaceContent(newContent);
        }
    }

    @Override
    public <T extends Node> void transformDescendants(final Class<T> targetNodeClass,
            final Function<? super T, ? extends T> transformer) {
        // Recursion happens on the node that is kept, which is the replacement when one was
        // returned, not the original. A nested node's changes are made in place, so they do not
        // set modified here.
        final List<N> newContent = new ArrayList<>();
        boolean modified = false;
        for (N before : content) {
            N after = before;
            if (targetNodeClass.isInstance(before)) {
                after = (N) Cast.unsafeCast(transformer.apply(targetNodeClass.cast(before)));
                if (after != before) {
                    modified = true;
                }
            }
            // MediaSingle is not a ContentNode, so it transforms its own descendants.
            if (after instanceof MediaSingle) {
                // a true result means the MediaSingle itself should be removed
                boolean removeIt = ((MediaSingle) after).transformDescendantsInternal(targetNodeClass, transformer);
                if (removeIt) {
                    after = null;
                    modified = true;
                }
            }

            if (after != null) {
                newContent.add(after);
                // when the after node is an (other) ContentNode
                if (after instanceof ContentNode) {
                    ((ContentNode<?, ?>) after).transformDescendants(targetNodeClass, transformer);
                }
            }
        }
        if (modified) {
            replaceContent(newContent);
        }
    }

    @Override
    public final void replaceContent(final List<? extends N> newContent) {
        // Copies the argument first, so passing this node's own content or a view of it still
        // works after the clear below.
        final List<N> source = new ArrayList<>(newContent);
        final List<N> backup = new ArrayList<>(this.content);
        boolean ok = false;
        try {
            this.content.clear();
            // content(...) may append some valid items and then throw. The finally block restores
            // the previous list, so a failed replacement leaves the node unchanged.
            this.content(source);
            ok = true;
        } finally {
            if (!ok) {
                content.clear();
                content.addAll(backup);
            }
        }
    }

    /**
     * Returns {@link #content} as map representations using {@code Element::toMap} - for use by
     * {@link AbstractContentNode#addContent(FieldMap) addContent} and {@link AbstractContentNode#addContentIfPresent(FieldMap)
     * addContentIfPresent}.
     *
     * @return a list of the Field maps for content
     */
    protected List<? extends Map<String, ?>> contentFieldMaps() {
        return Functions.mapToList(content, Element::toMap);
    }

    /**
     * Does further validation for the node. Called by {@link #validate()} after {@link
     * #validateContentItems()} has already been called. Override this method to implement
     * additional validation that does not pertain to the content specifically.
     */
    protected void contentNodeValidate() {}

    /**
     * Perform validation of all items contained in the content.
     */
    protected final void validateContentItems() {
        content.forEach(Element::validate);
    }

    @Override
    public void validate() {
        // Items are checked before the node-level rules in contentNodeValidate.
        validateContentItems();
        contentNodeValidate();
    }

    protected final void addContent(final FieldMap map) {
        // Always writes "content", even as an empty list. Use addContentIfPresent to omit it when
        // empty.
        map.put("content", contentFieldMaps());
    }

    protected final void addContentIfPresent(final FieldMap map) {
        if (!content.isEmpty()) {
            map.put("content", contentFieldMaps());
        }
    }

    protected int contentNodeHashCode() {
        return 0;
    }

    protected boolean contentNodeEquals(final C other) {
        return true;
    }

    protected void appendContentNodeFields(final ToStringHelper buf) {}

    @Override
    public int hashCode() {
        // The class hash is mixed in to match equals, which requires the same concrete class.
        return getClass().hashCode() + contentNodeHashCode() * 31 + content.hashCode();
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final C other = Cast.unsafeCast(o);
        return contentNodeEquals(other) && content.equals(other.content);
    }

    @Override
    public String toString() {
        final ToStringHelper buf = new ToStringHelper(elementType());
        appendContentNodeFields(buf);
        buf.appendContentField(content);
        return buf.toString();
    }

    protected final C self() {
        return Cast.unsafeCast(this);
    }

    @Override
    public Map<String, ?> toMapWithEmptyContent() {
        // Writes this node with an empty content list, keeping its type, attrs and marks.
        final FieldMap map = FieldMap.map();
        map.putAll(toMap());
        map.put("content", List.of());
        return map;
    }

    @Override
    public C contentWithMarkValidation(final N content) {
        // The item's marks are validated against their rules before it is appended.
        return contentWithMarkValidation(Stream.of(content));
    }

    @Override
    public C contentWithMarkValidation(final Iterable<? extends N> contents) {
        Objects.requireNonNull(contents, "contents");
        final List<N> list = new ArrayList<>();
        contents.forEach(list::add);
        return contentWithMarkValidation(list.stream());
    }

    @Override
    public C contentWithMarkValidation(final Stream<? extends N> contents) {
        Objects.requireNonNull(contents, "contents");
        return content(contents.peek(Element::validate));
    }

    protected C parseOptionalContent(final Map<String, ?> map, final Class<N> contentClass) {
        getOptionalContentMaps(map).ifPresent(list -> parseContentItems(list, contentClass));
        return self();
    }

    /**
     * Accepts an empty list, but a missing "content" field fails with FieldRequired.
     */
    protected C parseRequiredContentAllowEmpty(final Map<String, ?> map, final Class<N> contentClass) {
        final List<Map<String, ?>> list = getRequiredContentMapsAllowEmpty(map);
        if (!list.isEmpty()) {
            parseContentItems(list, contentClass);
        }
        return self();
    }

    protected C parseRequiredContent(final Map<String, ?> map, final Class<N> contentClass) {
        final List<Map<String, ?>> list = getRequiredContentMaps(map);
        parseContentItems(list, contentClass);
        return self();
    }

    /**
     * Parses every item first, then appends them through content(...), so
     * validateContentNodeForAppend still applies to parsed nodes. With
     * {@link Feature#PARSE_REPAIR_EMPTY_TEXT} enabled, empty text nodes are dropped.
     */
    protected void parseContentItems(final List<Map<String, ?>> maps, final Class<N> contentClass) {
        final List<N> content = new ArrayList<>(maps.size());
        final boolean repairEmptyText = Feature.PARSE_REPAIR_EMPTY_TEXT.enabled();
        int i = 0;
        for (Map<String, ?> map : maps) {
            if (!repairEmptyText || !"text".equals(map.get("type")) || !"".equals(map.get("text"))) {
                // Align the ADF path frame with the content item index - starting at [0].
                AdfException.frame("[" + i + "]", () -> content.add(parseContentItem(map, contentClass)));
            }
            ++i;
        }
        content(content);
    }

    protected N parseContentItem(final Map<String, ?> map, final Class<N> contentClass) {
        return NodeParserSupport.getNodeOfType(contentClass, map, this);
    }

    /**
     * Return the content field as a list, if present. No checks are made that the value is not
     * empty.
     *
     * @param map the content field map to extract from
     * @return the list of content field values
     */
    static Optional<List<Map<String, ?>>> getOptionalContentMaps(final Map<String, ?> map) {
        return Optional.ofNullable((List<Map<String, ?>>) ParserSupport.get(map, "content"));
    }

    /**
     * Return the content field as a list, throwing an exception if it is null or empty.
     *
     * @param map the content field map to extract from
     * @return the list of content field values
     */
    static List<Map<String, ?>> getRequiredContentMaps(final Map<String, ?> map) {
        // Both a missing field and an empty list fail with ContentRequired.
        final List<Map<String, ?>> list = (List<Map<String, ?>>) ParserSupport.get(map, "content");
        if (list == null || list.isEmpty()) {
            throw new ContentException.ContentRequired();
        }
        return list;
    }

    /**
     * Return the content field as a list, throwing an exception if it is null but accepting that
     * it may be empty.
     *
     * @param map the content field map to extract from
     * @return the list of content field values
     */
    static List<Map<String, ?>> getRequiredContentMapsAllowEmpty(final Map<String, ?> map) {
        final List<Map<String, ?>> list = (List<Map<String, ?>>) ParserSupport.get(map, "content");
        if (list == null) {
            throw new ContentException.FieldRequired();
        }
        return list;
    }

    @Override
    public void appendPlainText(final StringBuilder sb) {
        appendPlainTextContent(sb, this);
    }

    static void appendPlainTextContent(final StringBuilder sb, final ContentNode<?, ?> contentNode) {
        // Records where this node's text starts, so only text appended here has its newlines
        // collapsed.
        final int mark = sb.length();
        appendPlainTextContentJoinedWith('\n', sb, contentNode.content());
        dedupNewlines(sb, mark);
    }

    /**
     * Collapses each run of two or more newlines at or after start to a single newline. For
     * example, "a\n\n\nb" becomes "a\nb".
     */
    static void dedupNewlines(final StringBuilder sb, final int start) {
        for (int found, mark = start; mark < sb.length(); ) {
            found = sb.indexOf("\n\n", mark);
            if (found == -1) {
                return;
            }
            mark = ++found;
            while (++found < sb.length() && sb.charAt(found) == '\n') {
                // don't do anything - the loop increments found
            }
            sb.delete(mark, found);
        }
    }

    void appendPlainTextContentJoinedWith(char delimiter, StringBuilder sb) {
        appendPlainTextContentJoinedWith(delimiter, sb, this.content);
    }

    private static void appendPlainTextContentJoinedWith(char delimiter, StringBuilder sb, List<? extends Node> content) {
        // The delimiter goes only between children, never before the first or after the last.
        Functions.iterateJoined(content, child -> child.appendPlainText(sb), () -> sb.append(delimiter));
    }

    /**
     * Append the plain text content of this node as inline content: a space is inserted after a
     * mention when the following text does not start with one, and surrounding whitespace is
     * trimmed.
     *
     * @param sb the StringBuilder to which we append the plain text form.
     */
    protected void appendPlainTextInlineContent(final StringBuilder sb) {
        final int start = sb.length();
        boolean previousNodeWasMention = false;
        for (Node child : content) {
            final int mark = sb.length();
            child.appendPlainText(sb);
            // Insert a space after a mention if the child did not add one or it added a character
            // but not a space.
            if (previousNodeWasMention && (sb.length() == mark || sb.charAt(mark) != ' ')) {
                sb.insert(mark, ' ');
            }
            previousNodeWasMention = child instanceof Mention;
        }
        trim(sb, start);
    }

    /**
     * Strips characters at or below ' ' (spaces and control characters) from both ends of the text
     * from start onward. Text before start is left alone. For example, with start 3, "abc  hi \n"
     * becomes "abchi".
     */
    protected void trim(final StringBuilder sb, final int start) {
        int pos = start;
        int end = sb.length();
        while (pos < end && sb.charAt(pos) <= ' ') {
            ++pos;
        }
        if (pos > start) {
            sb.delete(start, pos);
        }
        if (pos == end) {
            return;
        }
        end = sb.length();
        pos = end - 1;
        if (sb.charAt(pos) > ' ') {
            return;
        }
        // The scan stops before start, which is safe: after the leading trim, the character at
        // start is not whitespace.
        while (--pos > start && sb.charAt(pos) <= ' ') {
            // any control characters or whitespace will have matched the pertinent conditions above.
        }
        sb.setLength(pos + 1);
    }

    @Override
    public <T extends Node> List<MatchContainer<T>> findMatchingDescendants(final Class<T> nodeClass,
            final Predicate<? super T> predicate) {
        // Searches descendants only, never this node itself. Results are grouped per parent with
        // each match's index in that parent.
        FindMatchingDescendants<T> visitor = new FindMatchingDescendants<>(nodeClass, predicate);
        visitor.accept(this, this.content);
        return visitor.result();
    }

    static class FindMatchingDescendants<T extends Node> {
        final List<MatchContainer<T>> matchContainers = new ArrayList<>();
        final Class<T> nodeClass;
        final Predicate<? super T> predicate;

        FindMatchingDescendants(Class<T> nodeClass, Predicate<? super T> predicate) {
            this.nodeClass = nodeClass;
            this.predicate = predicate;
        }

        void accept(Node parent, List<? extends Node> content) {
            List<Match<T>> matches = new ArrayList<>();

            // look first in the top-level list for matches
            for (int i = 0; i < content.size(); i++) {
                final Node child = content.get(i);
                if (nodeClass.isInstance(child)) {
                    final T node = nodeClass.cast(child);
                    if (predicate.test(node)) {
                        matches.add(new Match<>(i, node));
                    }
                }
            }
            // A parent with no matching children produces no container.
            if (!matches.isEmpty()) {
                // one MatchContainer for each parent that has at least one match
                matchContainers.add(new MatchContainer<>(parent, matches));
            }

            // now descend
            for (Node child : content) {
                // Children are still searched after matching, so a match can appear inside another
                // match.
                if (child instanceof ContentNode) {
                    final ContentNode<?, ?> contentNode = (ContentNode<?, ?>) child;
                    accept(contentNode, contentNode.content());
                } else if (child instanceof MediaSingle) {
                    // because of MediaSingle having a different content than a ContentNode...
                    final MediaSingle mediaSingle = (MediaSingle) child;
                    accept(mediaSingle, mediaSingle.contentInternal());
                }
            }
        }

        List<MatchContainer<T>> result() {
            return matchContainers;
        }
    }
}
