/*
 * Gives a node a set of marks and builds equals, hashCode and toString from it. Each of these
 * first asks a protected hook (markedNodeEquals, markedNodeHashCode, appendMarkedNodeFields) for
 * the subclass's own fields, then adds the marks. The Marked methods delegate to the shared
 * MarkHolder and return self() for chaining. parseMarks passes unsupportedMarkFactory along, so a
 * subclass can accept unknown mark types by overriding that one method.
 */
package com.atlassian.adf.model.node;

import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.mark.MarkParserSupport;
import com.atlassian.adf.model.node.type.Marked;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.Factory;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Base for nodes that carry marks. N must be the concrete subclass itself, because self() casts to
 * it.
 */
abstract class AbstractMarkedNode<N extends AbstractMarkedNode<N, M>, M extends Mark>
        extends AbstractNode implements Marked<N, M> {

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
    public N mark(final M mark) {
        marks.add(mark);
        return self();
    }

    @Override
    public boolean markIfAllowed(final M mark) {
        // Returns true only when addIfAllowed gives back an empty result; a refused mark yields
        // false, not an exception.
        return marks.addIfAllowed(mark).isEmpty();
    }

    /**
     * The factory for marks of a type this node does not know, or null when those are rejected.
     */
    @Nullable
    protected Factory<M> unsupportedMarkFactory() {
        return null;
    }

    protected N parseMarks(final Map<String, ?> map) {
        MarkParserSupport.parseMarks(map, markClass(), unsupportedMarkFactory(), this);
        return self();
    }

    @Override
    public void validate() {
        // Checks only the marks. A subclass with its own rules must override this and still call
        // it.
        marks.validate();
    }

    /**
     * The hooks default to neutral values (true, 0, nothing appended), so a subclass with no
     * fields of its own compares by class and marks alone.
     */
    protected boolean markedNodeEquals(final N other) {
        return true;
    }

    protected int markedNodeHashCode() {
        return 0;
    }

    protected void appendMarkedNodeFields(final ToStringHelper buf) {
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // Compares exact classes, not instanceof, so two different subclasses are never equal, and
        // the unchecked cast below cannot fail.
        if (o == null || getClass() != o.getClass()) return false;
        final N other = Cast.unsafeCast(o);
        return markedNodeEquals(other) && marks.equals(((AbstractMarkedNode<?, ?>) other).marks);
    }

    @Override
    public int hashCode() {
        // Example: with the default hook value 0 and a marks hash of h, the result is the class
        // hash plus h.
        return getClass().hashCode() + markedNodeHashCode() * 31 + marks.hashCode();
    }

    @Override
    public String toString() {
        final ToStringHelper buf = new ToStringHelper(elementType());
        appendMarkedNodeFields(buf);
        if (!marks.isEmpty()) {
            buf.appendField("marks", marks.get());
        }
        return buf.toString();
    }

    protected final N self() {
        // The cast is unchecked. It holds only while N is the concrete class itself; otherwise the
        // failure shows up where the caller uses the result.
        return Cast.unsafeCast(this);
    }
}
