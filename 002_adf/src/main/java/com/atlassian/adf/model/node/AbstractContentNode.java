package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.node.ContentException;
import com.atlassian.adf.model.node.type.ContentNode;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Base for nodes with an ordered child list. C must be the concrete subclass itself, because
 * self() casts to it.
 */
abstract class AbstractContentNode<C extends AbstractContentNode<C, N>, N extends Node>
    extends AbstractNode implements ContentNode<C, N>
{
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
     * Called for every item before it is appended. Subclasses may throw to reject the item or
     * adjust it in place.
     */
    @SuppressWarnings({"unused", "EmptyMethod"})
    protected void validateContentNodeForAppend(N node) {
        // default does nothing
    }

    @Override
    public List<N> content() {
        // Read-only view. Changes go through content(...), clear, removeIf, transform* or
        // replaceContent.
        return Collections.unmodifiableList(content);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final C content(Stream<? extends N> content) {
        Objects.requireNonNull(content, "content");
        AdfException ex = null;
        // Starts at the current size, so error paths give positions in the whole list. For
        // example, appending two items to a list of 3 reports [3] and [4].
        int index = this.content.size();
        for (Iterator<? extends N> iter = content.iterator(); iter.hasNext(); index++) {
            N node = iter.next();
            // Every item is tried. A failing item is skipped, items that pass are still appended,
            // and the first failure is thrown after the loop.
            try {
                Objects.requireNonNull(node, "content item");
                validateContentNodeForAppend(node);
                @SuppressWarnings("RedundantCast")
                N n = (N) node;
                this.content.add(n);
            } catch (AdfException e) {
                ex = fixException(ex, e, index);
            } catch (RuntimeException e) {
                // Non-ADF runtime failures are wrapped so they too carry the index backtrace.
                ex = fixException(ex, new AdfException.UnexpectedRuntimeException(e), index);
            }
        }
        if (ex != null) {
            throw ex;
        }
        return self();
    }

    /**
     * Each exception is tagged with its index. The first one is returned, and later ones are
     * attached to it as suppressed.
     */
    private static AdfException fixException(@Nullable AdfException originalException,
                                             AdfException newException,
                                             int index) {
        newException.backtrace("[" + index + ']');
        if (originalException == null) {
            return newException;
        }
        originalException.addSuppressed(newException);
        return originalException;
    }

    @Override
    public Stream<Node> allNodes() {
        // Pre-order: this node comes first, then each child followed by its own descendants.
        return Stream.concat(
            Stream.of(this),
            content.stream().flatMap(node -> node instanceof ContentNode
                ? ((ContentNode<?, ?>) node).allNodes()
                : Stream.of(node))
        );
    }

    @Override
    public C clear() {
        content.clear();
        return self();
    }

    @Override
    public void removeIf(Predicate<? super N> predicate) {
        // Works on a copy, and replaces the content only if something was removed, so the append
        // checks run again.
        List<N> newContent = new ArrayList<>(content);
        if (newContent.removeIf(predicate)) {
            replaceContent(newContent);
        }
    }

    @Override
    public void transformContent(Function<? super N, ? extends N> transformer) {
        List<N> newContent = new ArrayList<>(content.size());
        boolean modified = false;
        for (N before : content) {
            N after = transformer.apply(before);
            // Identity comparison: returning the same instance means unchanged. Returning null
            // drops the item and counts as a change.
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
    @SuppressWarnings({"RedundantCast", "unchecked"})
    public <T extends Node> void transformDescendants(Class<T> targetNodeClass,
                                                      Function<? super T, ? extends T> transformer) {
        List<N> newContent = new ArrayList<>();
        boolean modified = false;
        for (N before : content) {
            N after = before;
            // Children not of the target type are kept but still searched. A replacement is
            // searched after it is produced.
            if (targetNodeClass.isInstance(before)) {
                after = (N) Cast.unsafeCast(transformer.apply(targetNodeClass.cast(before)));
                if (after != before) {
                    modified = true;
                }
            }
            if (after != null) {
                newContent.add(after);
                //noinspection rawtypes
                if (after instanceof ContentNode) {
                    ((ContentNode) after).transformDescendants(targetNodeClass, transformer);
                }
            }
        }
        // Only a changed direct child triggers a rebuild here. Nested changes were already made in
        // place by the recursive call.
        if (modified) {
            replaceContent(newContent);
        }
    }

    @Override
    public void replaceContent(List<? extends N> newContent) {
        // If appending the new list throws, the finally block restores the previous content, so a
        // failed replace leaves the node as it was.
        List<N> backup = new ArrayList<>(content);
        boolean ok = false;
        try {
            content.clear();
            content(newContent);
            ok = true;
        } finally {
            if (!ok) {
                content.clear();
                content.addAll(backup);
            }
        }
    }

    protected List<? extends Map<String, ?>> contentFieldMaps() {
        return content.stream().map(Node::toMap).collect(Collectors.toList());
    }

    @Override
    public void validate() {
        validateContentItems();
    }

    protected final void validateContentItems() {
        content.forEach(Element::validate);
    }

    protected final void addContent(FieldMap map) {
        map.put("content", contentFieldMaps());
    }

    /**
     * The "content" key is left out entirely when there are no children.
     */
    protected final void addContentIfPresent(FieldMap map) {
        if (!content.isEmpty()) {
            map.put("content", contentFieldMaps());
        }
    }

    @Override
    public int hashCode() {
        // The class hash is mixed in to match equals, which requires the same concrete class.
        return getClass().hashCode() + content.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(content, ((AbstractContentNode<?, ?>) o).content);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[content=" + content + ']';
    }

    protected final C self() {
        return Cast.unsafeCast(this);
    }

    protected C parseOptionalContent(Map<String, ?> map, Class<N> contentClass) {
        getOptionalContentMaps(map).ifPresent(list -> parseContentItems(list, contentClass));
        return self();
    }

    /**
     * "content" must be present but may be an empty list. Missing gives FieldRequired.
     */
    protected C parseRequiredContentAllowEmpty(Map<String, ?> map, Class<N> contentClass) {
        List<Map<String, ?>> list = getRequiredContentMapsAllowEmpty(map);
        if (!list.isEmpty()) {
            parseContentItems(list, contentClass);
        }
        return self();
    }

    /**
     * "content" must be present and non-empty. Otherwise ContentRequired is thrown.
     */
    protected C parseRequiredContent(Map<String, ?> map, Class<N> contentClass) {
        List<Map<String, ?>> list = getRequiredContentMaps(map);
        parseContentItems(list, contentClass);
        return self();
    }

    protected void parseContentItems(List<Map<String, ?>> maps, Class<N> contentClass) {
        List<N> content = new ArrayList<>(maps.size());
        int i = 0;
        for (Map<String, ?> map : maps) {
            // Each item is framed with its index, so parse errors name the position, e.g. [2].
            AdfException.frame("[" + i + ']', () -> content.add(parseContentItem(map, contentClass)));
            i++;
        }
        // Parsed items are appended in one call, which runs the per-item append checks on each.
        content(content);
    }

    protected N parseContentItem(Map<String, ?> map, Class<N> contentClass) {
        return NodeParserSupport.getNodeOfType(contentClass, map, this);
    }

    static Optional<List<Map<String, ?>>> getOptionalContentMaps(Map<String, ?> map) {
        return Optional.ofNullable(Cast.unsafeCast(ParserSupport.get(map, "content")));
    }

    static List<Map<String, ?>> getRequiredContentMaps(Map<String, ?> map) {
        List<Map<String, ?>> list = Cast.unsafeCast(ParserSupport.get(map, "content"));
        if (list == null || list.isEmpty()) {
            throw new ContentException.ContentRequired();
        }
        return list;
    }

    static List<Map<String, ?>> getRequiredContentMapsAllowEmpty(Map<String, ?> map) {
        List<Map<String, ?>> list = Cast.unsafeCast(ParserSupport.get(map, "content"));
        if (list == null) {
            throw new ContentException.FieldRequired();
        }
        return list;
    }
}
