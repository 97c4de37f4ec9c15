package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.model.node.Node;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Represents unified behaviour for {@code Nodes} that can <em>themselves</em> be marked.
 */
public interface Marked<N extends Node & Marked<N, M>, M extends Mark> extends Node {
    /**
     * N is bound to the implementing class (N extends Node & Marked<N, M>), so copy() and mark(M)
     * return the concrete node and calls chain without casts. M limits which marks mark(M) and
     * markIfAllowed accept.
     */
    @Override
    N copy();

    /**
     * Removes the marks from this object.
     *
     * @return {@code true} if this object is changed.
     */
    boolean clearMarks();

    /**
     * Returns the class of marks that this object accepts.
     *
     * @return the class of marks that this object accepts.
     */
    Class<M> markClass();

    /**
     * Returns all marks on this object.
     *
     * @return all marks on this object.
     */
    Collection<M> marks();

    /**
     * Returns the mark types of this object.
     *
     * @return the mark types of this object.
     */
    Set<String> markTypes();

    /**
     * Returns the object's marks, filtered to a target class.
     *
     * @param markClass The mark class.
     * @param <T>       The sub type.
     *
     * @return the object's marks, filtered to a target class.
     */
    <T extends M> Stream<? extends T> marks(Class<T> markClass);

    /**
     * Returns the mark with the given key, if present.
     *
     * @param key The mark key.
     *
     * @return the mark with the given key, if present.
     */
    Optional<M> mark(MarkKey key);

    /**
     * Adds a mark to this object.
     *
     * @param value The mark to add.
     *
     * @return this object.
     */
    N mark(M value);

    /**
     * Adds a mark to this object if it is allowed.
     *
     * @param value The mark to add.
     *
     * @return true if the mark was added
     */
    boolean markIfAllowed(M value);
}
