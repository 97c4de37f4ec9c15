/*
 * Gives content nodes a set of marks alongside their children. Each Marked method hands off to one
 * shared MarkHolder. The content-node hooks for equality, hashing, toString and validation fold
 * that holder in. Subclasses call parseMarks after building a node from a map, and validate runs
 * the parent's checks before the marks' checks.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.mark.MarkParserSupport;
import com.atlassian.adf.model.node.type.Marked;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Base for nodes that hold both content and marks, such as a paragraph with an alignment mark.
 * Marks take part in equals, hashCode and toString next to the content.
 */
abstract class AbstractMarkedContentNode<C extends AbstractMarkedContentNode<C, N, M>, N extends Node, M extends Mark>
        extends AbstractContentNode<C, N> implements Marked<C, M> {

    /**
     * Each node gets its own holder, created unlimited. The field is final, so clearing empties
     * this holder rather than replacing it.
     */
    protected final MarkHolder<M> marks = MarkHolder.unlimited();

    @Override
    public boolean clearMarks() {
        return marks.clear();
    }

    @Override
    public Collection<M> marks() {
        return marks.get();
    }

    @Override
    public Set<String> markTypes() {
        return marks.getTypes();
    }

    @Override
    public <T extends M> Stream<? extends T> marks(final Class<T> markClass) {
        return marks.stream(markClass);
    }

    @Override
    public Optional<M> mark(final MarkKey key) {
        return marks.get(key);
    }

    @Override
    public C mark(final M mark) {
        marks.add(mark);
        return self();
    }

    @Override
    public boolean markIfAllowed(final M mark) {
        // Returns true only when addIfAllowed gives back an empty result, so a refused mark shows
        // up as false rather than as an exception.
        return marks.addIfAllowed(mark).isEmpty();
    }

    protected C parseMarks(final Map<String, ?> map) {
        // Passes null as the factory, so this base gives no fallback for mark types the node does
        // not know.
        MarkParserSupport.parseMarks(map, markClass(), null, this);
        return self();
    }

    @Override
    public void validate() {
        super.validate();
        marks.validate();
    }

    @Override
    protected boolean contentNodeEquals(final C other) {
        // The cast is needed because marks is declared on this base, not on the type C.
        return marks.equals(((AbstractMarkedContentNode<?, ?, ?>) other).marks);
    }

    @Override
    protected int contentNodeHashCode() {
        return marks.hashCode();
    }

    @Override
    protected void appendContentNodeFields(final ToStringHelper buf) {
        // Skipped when empty, so a node without marks prints no marks field at all.
        if (!marks.isEmpty()) {
            buf.appendField("marks", marks.get());
        }
    }
}
