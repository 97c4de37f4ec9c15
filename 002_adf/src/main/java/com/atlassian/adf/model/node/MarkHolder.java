package com.atlassian.adf.model.node;

import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.ex.mark.MarkException;
import com.atlassian.adf.model.mark.Mark;
import com.atlassian.adf.model.mark.MarkKey;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.FieldMap;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * A collection of marks that can only contain marks that satisfy the {@link Predicate}s that were
 * {@linkplain #addRule(Predicate, String) added} to the collection.
 * <p>
 * Each mark predicate is assigned a reason. The mark predicate that rejects a given mark is
 * indicated with its reason in the exception that is thrown when a new mark is
 * {@linkplain #add(Mark) added} to the collection.
 * <p>
 * A new mark is accepted by the holder only if there are no other marks with an equal
 * {@link Mark#markKey() mark key}. Otherwise a {@link MarkException.DuplicateMarkType} is thrown.
 * <p>
 * The rules can be {@linkplain #validate() validated} at any time.
 *
 * @param <M> common supertype for all marks in the collection
 */
class MarkHolder<M extends Mark> {

    /**
     * Declared as a PermanentRule, so clear() keeps it. It rejects every mark, which is what lets
     * disable() stop all later additions.
     */
    private static final PermanentRule<Object> DISABLE_PERMANENTLY = mark -> false;

    /**
     * Shared immutable sentinel for both maps. mutableMarks() and mutableRules() compare against
     * it by identity, so it must never be replaced by an equal empty map.
     */
    private static final Map<?, ?> EMPTY_MAP = Collections.emptyMap();

    /** Marks mapped by {@linkplain Mark#markKey() mark keys}. */
    private Map<MarkKey, M> marks = Cast.unsafeCast(EMPTY_MAP);

    /** A map from reason to rule. */
    private Map<String, Predicate<? super M>> rules = Cast.unsafeCast(EMPTY_MAP);

    /** Maximum number of marks the holder accepts. */
    private final int limit;

    private MarkHolder(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("limit cannot be negative: " + limit);
        }
        this.limit = limit;
    }

    /**
     * Creates a no-limit mark holder.
     */
    static <M extends Mark> MarkHolder<M> unlimited() {
        return new MarkHolder<>(Integer.MAX_VALUE);
    }

    /**
     * Creates a mark holder with given size limit.
     */
    static <M extends Mark> MarkHolder<M> limit(int limit) {
        return new MarkHolder<>(limit);
    }

    /**
     * Adds a mark to the collection if the size limit isn't reached, there are no other marks with
     * equal {@link Mark#markKey() key} and no {@linkplain #addRule(Predicate, String) rules} are
     * violated. Otherwise, throws an {@link AdfException}.
     *
     * @throws MarkException.LimitReached when the holder is already full.
     * @throws MarkException.DuplicateMarkType when a mark with equal {@link Mark#markKey() key} is already present.
     * @throws MarkException.MarkDisallowed when a rule is violated.
     */
    void add(M mark) {
        AdfException.frame("." + mark.elementType(), () -> {
            // The exception is built only when the add fails, and it is thrown inside the frame
            // named after the mark's type.
            Supplier<? extends AdfException> err = addIfAllowed(mark).orElse(null);
            if (err != null) {
                throw err.get();
            }
            return null;
        });
    }

    /**
     * Adds a mark to the collection if the size limit isn't reached, its {@link Mark#markKey() mark key}
     * is unique in the collection and no {@linkplain #addRule(Predicate, String) rules} are violated.
     * Otherwise, returns a supplier of the exception that indicates why the mark could not be added.
     */
    Optional<Supplier<? extends MarkException.ConstraintViolation>> addIfAllowed(M mark) {
        // The limit is checked before the rules and before the duplicate check, so a full holder
        // reports LimitReached even for a mark that is disallowed or a duplicate. With a limit of
        // 0, every add is rejected.
        if (size() >= limit) {
            return Optional.of(() -> new MarkException.LimitReached(limit, getTypes()));
        }
        // Rules are tested in insertion order, and only the reason of the first failing rule is
        // reported. All rules run before the map is touched, so a rejected mark is never stored.
        for (Map.Entry<String, Predicate<? super M>> entry : rules.entrySet()) {
            Predicate<? super M> rule = entry.getValue();
            if (!rule.test(mark)) {
                String reason = entry.getKey();
                return Optional.of(() -> new MarkException.MarkDisallowed(reason, mark));
            }
        }
        // This runs last so the map changes only when the mark is accepted. On a duplicate key,
        // the stored mark is kept and the new one is dropped.
        M existing = mutableMarks().putIfAbsent(mark.markKey(), mark);
        if (existing != null) {
            return Optional.of(() -> new MarkException.DuplicateMarkType(mark));
        }
        return Optional.empty();
    }

    /**
     * Returns the marks in an unmodifiable collection.
     */
    Collection<M> get() {
        return Collections.unmodifiableCollection(marks.values());
    }

    /**
     * Returns the mark types in an unmodifiable set.
     */
    Set<String> getTypes() {
        // The set keeps the marks' insertion order, and two marks with different keys but the same
        // type name appear once.
        Set<String> set = new LinkedHashSet<>(marks.size());
        for (Mark mark : marks.values()) {
            set.add(mark.elementType());
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Tests whether the collection contains given mark in an equivalent state.
     */
    boolean containsMark(M mark) {
        // Compares against the stored mark with the same key, so a mark with that key in another
        // state gives false, and a missing key gives false.
        return mark.equals(marks.get(mark.markKey()));
    }

    /**
     * Returns mark having given {@linkplain Mark#markKey() mark key}, or a {@link Optional#empty() empty} optional.
     */
    Optional<M> get(MarkKey markKey) {
        return Optional.ofNullable(marks.get(markKey));
    }

    /**
     * Removes mark having given {@linkplain Mark#markKey() mark key} from this
     * collection and returns it. Returns a {@link Optional#empty() empty} optional
     * if the collection doesn't contain a mark having given mark key.
     */
    Optional<M> remove(MarkKey markKey) {
        return Optional.ofNullable(marks.remove(markKey));
    }

    /**
     * Removes all marks that are instances of the given class.
     * Returns whether any mark was removed.
     */
    boolean removeAll(Class<? extends M> markClass) {
        return marks.values().removeIf(markClass::isInstance);
    }

    /**
     * Removes all marks of the mark type with the given name.
     * Returns whether any mark was removed.
     */
    boolean removeAll(String markType) {
        return marks.values().removeIf(mark -> mark.elementType().equals(markType));
    }

    Stream<M> stream(String markType) {
        return marks.values().stream().filter(mark -> mark.elementType().equals(markType));
    }

    <T extends M> Stream<T> stream(Class<T> markClass) {
        return marks.values().stream()
                .filter(markClass::isInstance)
                .map(markClass::cast);
    }

    private Map<String, Predicate<? super M>> mutableRules() {
        Map<String, Predicate<? super M>> rules = this.rules;
        if (rules == EMPTY_MAP) {
            rules = new LinkedHashMap<>();
            this.rules = rules;
        }
        return rules;
    }

    /**
     * Allocates the real map on first write, so holders that never get a mark share the sentinel.
     * clear() puts the sentinel back.
     */
    private Map<MarkKey, M> mutableMarks() {
        Map<MarkKey, M> marks = this.marks;
        if (marks == EMPTY_MAP) {
            marks = new LinkedHashMap<>();
            this.marks = marks;
        }
        return marks;
    }

    void disable(String reason) {
        if (!marks.isEmpty()) {
            throw new MarkException.RestrictedMarkAlreadyPresent(reason, getTypes());
        }
        Map<String, Predicate<? super M>> rules = mutableRules();
        // put() returns null only for a new reason. Other rules are dropped only in that case; if
        // the reason was already present, its rule is replaced and the rest stay.
        if (rules.put(reason, DISABLE_PERMANENTLY) == null) {
            // A newly added `DISABLE_PERMANENTLY` rule rejects every mark,
            // so all other rules are dropped
            if (rules.size() > 1) {
                rules.keySet().removeIf(key -> !key.equals(reason));
            }
        }
    }

    /**
     * Adds a rule that only allows marks that are instances of the given class.
     *
     * @see #disable
     * @see #addRule
     */
    void restrictToInstancesOf(Class<? extends Mark> cls, String reason) {
        addRule(cls::isInstance, reason);
    }

    /**
     * Adds a rule that must be satisfied by all marks added to the holder afterwards.
     * Marks already present in the holder are checked against the rule first.
     *
     * @param rule returns <code>true</code> when <b>valid</b> mark is tested, <code>false</code> otherwise.
     * @param reason reason for the restriction. This is reported as a part of the exception
     *               message in the event that the rule is violated.
     * @throws MarkException.RestrictedMarkAlreadyPresent in case the type of an <b>existing</b> mark
     *                          is not allowed by the new rule.
     *
     * @see #validate()
     */
    void addRule(Predicate<? super M> rule, String reason) {
        // Existing marks are checked before the rule is stored, so a failing rule is never kept. A
        // rule under an existing reason replaces the earlier one.
        validateRule(reason, rule);  // Throws exception if the holder contains a forbidden mark
        mutableRules().put(reason, rule);
    }

    /**
     * Validates the current marks against all rules of this holder.
     *
     * @throws MarkException.RestrictedMarkAlreadyPresent when a mark violates one of the rules.
     *
     * @see #addRule
     */
    void validate() {
        // Stops at the first rule, in insertion order, that any current mark fails.
        rules.forEach(this::validateRule);
    }

    private void validateRule(String reason, Predicate<? super M> rule) {
        Map<MarkKey, M> marks = this.marks;
        // All offending marks are collected, so the exception lists every forbidden type once,
        // sorted by name.
        TreeSet<String> forbidden = new TreeSet<>();
        for (M mark : marks.values()) {
            if (!rule.test(mark)) {
                forbidden.add(mark.elementType());
            }
        }
        if (!forbidden.isEmpty()) {
            throw new MarkException.RestrictedMarkAlreadyPresent(reason, forbidden);
        }
    }

    List<Map<String, ?>> toListOfMaps() {
        if (marks.isEmpty()) {
            return List.of();
        }
        return marks.values().stream()
                .map(Element::toMap)
                .collect(Collectors.toList());
    }

    void addToMap(FieldMap map) {
        // The "marks" field is omitted entirely when there are no marks, never written as an empty
        // list.
        if (!marks.isEmpty()) {
            map.put("marks", toListOfMaps());
        }
    }

    /// Standard Methods ///

    boolean isEmpty() {
        return marks.isEmpty();
    }

    int size() {
        return marks.size();
    }

    boolean /* "was modified" */ clear() {
        boolean modified = !marks.isEmpty();
        marks = Cast.unsafeCast(EMPTY_MAP);
        // Permanent rules are retained; all other rules are cleared along with the marks
        Map<String, Predicate<? super M>> rules = this.rules;
        if (!rules.isEmpty()) {
            // Rules given to addRule() or restrictToInstancesOf() are dropped unless they were
            // wrapped with permanentRule(). Rules set by disable() survive.
            rules.values().removeIf(rule -> !(rule instanceof PermanentRule<?>));
        }
        return modified;
    }

    /// Object extensions ///

    @Override
    public boolean equals(@Nullable Object o) {
        // Only the marks take part, compared as maps, so the rules, the limit and the insertion
        // order do not affect equality.
        return o == this || o instanceof MarkHolder<?> &&
                ((MarkHolder<?>) o).marks.equals(marks);
    }

    @Override
    public int hashCode() {
        return marks.hashCode();
    }

    @Override
    public String toString() {
        return "MarkHolder" + marks.values();
    }

    private interface PermanentRule<T> extends Predicate<T> {

        static <T> PermanentRule<T> wrap(Predicate<T> delegate) {
            Objects.requireNonNull(delegate, "delegate");
            // The method reference produces a new PermanentRule object, which is what the
            // instanceof check in clear() looks for.
            return delegate::test;
        }

    }

    /**
     * Wraps a {@link Predicate} so that it is retained when the {@link MarkHolder} it was added to is cleared.
     */
    public static <T> Predicate<T> permanentRule(Predicate<T> delegate) {
        return PermanentRule.wrap(delegate);
    }
}
