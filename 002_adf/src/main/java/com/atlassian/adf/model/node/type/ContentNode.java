package com.atlassian.adf.model.node.type;

import com.atlassian.adf.model.node.Node;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Represents unified behaviour for {@code Nodes} that store a list of children.
 */
public interface ContentNode<C extends ContentNode<C, N>, N extends Node> extends Node {
    /**
     * C is the implementing node type, so copy() and every content(...) overload return that type
     * and calls chain without casts.
     */
    @Override
    C copy();

    /**
     * Returns the class of this node's content.
     *
     * @return The class of this node's content.
     */
    Class<N> contentClass();

    /**
     * Returns true if this node does not have any children.
     *
     * @return true if this node does not have any children.
     */
    boolean isEmpty();

    /**
     * Returns the current contents of this node.
     *
     * @return the current contents of this node.
     */
    List<N> content();

    C content(N content);

    C content(N... contents);

    C content(Iterable<? extends N> contents);

    C content(Stream<? extends N> contents);

    Stream<Node> allNodes();

    /**
     * Removes all children of this node.
     *
     * @return this node.
     */
    C clear();

    /**
     * Returns a {@link Map} representing this node, with its content left empty.
     *
     * @return a {@link Map} representing this node, with its content left empty.
     */
    Map<String, ?> toMapWithEmptyContent();

    /**
     * Removes any child for which {@code predicate} returns {@code true}.
     *
     * @param predicate Determines if a child is to be removed.
     */
    void removeIf(Predicate<? super N> predicate);

    /**
     * Replaces the entire content of this node.
     *
     * @param content The new contents.
     */
    void replaceContent(List<? extends N> content);

    /**
     * Shorthand for {@code allNodes().filter(nodeClass::isInstance).map(nodeClass::cast)}.
     *
     * @param nodeClass The type of target.
     * @param <T>       The type of target.
     *
     * @return matching targets.
     */
    default <T extends Node> Stream<T> allNodesOfType(Class<T> nodeClass) {
        // isInstance also matches subclasses, so asking for a supertype returns every node of any
        // of its subtypes.
        return allNodes().filter(nodeClass::isInstance).map(nodeClass::cast);
    }

    /**
     * Like {@link #allNodesOfType(Class)}, but collects into a list.
     *
     * @param nodeClass The type of target.
     * @param <T>       The type of target.
     *
     * @return matching targets.
     */
    default <T extends Node> List<T> allNodesOfTypeAsList(Class<T> nodeClass) {
        // Each call collects into a new list; Collectors.toList gives no promise about whether
        // that list can be modified.
        return allNodesOfType(nodeClass).collect(Collectors.toList());
    }

    /**
     * Replaces each child of this node with the output of {@code transform}.
     *
     * @param transform The producer of output.
     */
    void transformContent(Function<? super N, ? extends N> transform);

    /**
     * Replaces descendants of type {@code T} anywhere below this node with the output of {@code transform}.
     *
     * @param nodeType  The type of {@link Node} to target.
     * @param transform The producer of output.
     * @param <T>       The type of node to target.
     */
    <T extends Node> void transformDescendants(Class<T> nodeType, Function<? super T, ? extends T> transform);

    /**
     * Finds the descendants of the given type that match {@code predicate}, grouped by their parent.
     *
     * @param nodeType  The type of descendant.
     * @param predicate Determines if a descendant matches.
     * @param <T>       The type of descendant.
     *
     * @return the matches, grouped by parent.
     */
    <T extends Node> List<MatchContainer<T>> findMatchingDescendants(Class<T> nodeType, Predicate<? super T> predicate);

    C contentWithMarkValidation(N content);

    C contentWithMarkValidation(Stream<? extends N> contents);

    C contentWithMarkValidation(Iterable<? extends N> contents);

    /**
     * A parent node and its matching children; {@code children} is never empty.
     *
     * @param parent   The parent of the matches.
     * @param children The matching children.
     * @param <N>      The type of descendant.
     */
    record MatchContainer<N extends Node>(Node parent, List<Match<N>> children) {
        /**
         * Null parent or children throws NullPointerException and an empty list throws
         * IllegalArgumentException, so every container holds at least one match. The list is kept
         * as given, not copied.
         */
        public MatchContainer {
            Objects.requireNonNull(parent, "parent");
            Objects.requireNonNull(children, "children");

            if (children.isEmpty()) {
                throw new IllegalArgumentException("children is empty");
            }
        }
    }

    /**
     * A matching node and its index in its parent's content.
     *
     * @param index Index in the container.
     * @param match The matching node.
     * @param <N>   The type of descendant.
     */
    record Match<N extends Node>(int index, N match) {
        /**
         * Only the lower bound is checked. A negative index throws IndexOutOfBoundsException, and
         * no index is checked against the parent's size.
         */
        public Match {
            if (index < 0) {
                throw new IndexOutOfBoundsException(index);
            }

            // Checked after the index, so a negative index with a null match reports the index.
            Objects.requireNonNull(match, "match");
        }
    }
}
