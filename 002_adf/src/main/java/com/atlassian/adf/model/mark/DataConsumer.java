/*
 * Models a dataConsumer mark for extensions and media that holds an ordered set of source strings.
 * The set keeps insertion order, allows no duplicates and must not be empty. source rejects null
 * values and repeats, while the static factories, toMap and parse each refuse an empty set. Every
 * static factory funnels into dataConsumer(Stream), which adds each source and then validates, and
 * Partial.NeedsSource lets the fluent dataConsumer().source(...) reach that same path. Sources can
 * be added after creation, so copy round-trips through toMap and parse.
 */
package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.ex.mark.DataConsumerException;
import com.atlassian.adf.model.mark.type.BodiedExtensionMark;
import com.atlassian.adf.model.mark.type.ExtensionFrameMark;
import com.atlassian.adf.model.mark.type.ExtensionMark;
import com.atlassian.adf.model.mark.type.InlineExtensionMark;
import com.atlassian.adf.model.mark.type.MediaInlineMark;
import com.atlassian.adf.model.mark.type.MediaMark;
import com.atlassian.adf.util.Cast;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class DataConsumer extends AbstractMark implements BodiedExtensionMark, ExtensionFrameMark, ExtensionMark,
        InlineExtensionMark, MediaInlineMark, MediaMark {

    static final MarkKey MARK_KEY = MarkKeys.byClass(DataConsumer.class);
    static final Factory<DataConsumer> FACTORY = new Factory<>("dataConsumer", DataConsumer.class, DataConsumer::parse);

    /**
     * LinkedHashSet keeps insertion order for toMap, and its add return value is how repeats are
     * detected.
     */
    private final Set<String> sources = new LinkedHashSet<>();

    /**
     * Private, so instances come only from the factories and parse, all of which add at least one
     * source or throw.
     */
    private DataConsumer() {

    }

    /**
     * Provides a fluent interface for creating a <code>dataConsumer</code> mark.
     *
     * <pre><code>
     * dataConsumer().sources("a", "b", "c")
     * dataConsumer().source("x")
     * </code></pre>
     */
    public static Partial.NeedsSource dataConsumer() {
        return new Partial.NeedsSource();
    }

    public static DataConsumer dataConsumer(String source) {
        return dataConsumer(Stream.of(source));
    }
    public static DataConsumer dataConsumer(String... sources) {
        return dataConsumer(Arrays.stream(sources));
    }
    public static DataConsumer dataConsumer(Iterable<String> sources) {
        return dataConsumer(StreamSupport.stream(sources.spliterator(), false));
    }
    public static DataConsumer dataConsumer(Stream<String> sources) {
        DataConsumer dataConsumer = new DataConsumer();
        // A repeated value in the input, e.g. "a", "b", "a", throws DuplicateSource on the second
        // "a", before validate runs.
        sources.forEach(dataConsumer::source);
        // Catches empty input after the loop, such as dataConsumer(Stream.empty()), which throws
        // NoSources.
        dataConsumer.validate();
        return dataConsumer;
    }

    @Override
    public DataConsumer copy() {
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return "dataConsumer";
    }

    @Override
    public MarkKey markKey() {
        return MARK_KEY;
    }

    @Override
    public void validate() {
        super.validate();
        if (sources.isEmpty()) {
            throw new DataConsumerException.NoSources();
        }
    }

    public DataConsumer source(String source) {
        Objects.requireNonNull(source, "source");
        // add returns false when the string is already present, which turns a repeat into
        // DuplicateSource instead of silently doing nothing.
        if (!sources.add(source)) {
            throw new DataConsumerException.DuplicateSource(source);
        }
        return this;
    }

    public Set<String> sources() {
        // A read-only view: callers cannot go around the null and duplicate checks in source, yet
        // it still reflects later additions.
        return Collections.unmodifiableSet(sources);
    }

    @Override
    public Map<String, ?> toMap() {
        // Copies the sources into a list in insertion order, e.g. "x" added before "y" serialises
        // as ["x", "y"].
        List<String> sources = new ArrayList<>(this.sources);
        if (sources.isEmpty()) {
            throw new DataConsumerException.NoSources();
        }
        return mapWithType().add("attrs", FieldMap.map("sources", sources));
    }

    @Override
    public boolean equals(Object o) {
        // Set equality ignores order, so sources "a","b" and "b","a" compare equal even though
        // their maps list them differently.
        return this == o || o instanceof DataConsumer && ((DataConsumer)o).sources.equals(sources);
    }

    @Override
    public int hashCode() {
        return sources.hashCode();
    }

    @Override
    public String toString() {
        return elementType() + sources;
    }

    private static DataConsumer parse(Map<String, ?> map) {
        ParserSupport.checkType(map, "dataConsumer");
        // The sources attribute must be present as a List. Emptiness is checked before any mark is
        // built, so an empty list fails with NoSources.
        List<String> sources = Cast.unsafeCast(ParserSupport.getAttrOrThrow(map, "sources", List.class));
        if (sources.isEmpty()) {
            throw new DataConsumerException.NoSources();
        }
        DataConsumer dataConsumer = new DataConsumer();
        // Each entry goes through source, so a null or repeated entry in the map throws just as it
        // would on a direct call.
        sources.forEach(dataConsumer::source);
        return dataConsumer;
    }

    public interface Partial {

        /**
         * Returned by dataConsumer() with no arguments. Its only methods supply sources, and a
         * call with none still fails validation.
         */
        class NeedsSource {
            NeedsSource() {}
            public DataConsumer source(String source) {
                return DataConsumer.dataConsumer(source);
            }
            public DataConsumer sources(String... sources) {
                return DataConsumer.dataConsumer(sources);
            }
            public DataConsumer sources(Iterable<String> sources) {
                return DataConsumer.dataConsumer(sources);
            }
            public DataConsumer sources(Stream<String> sources) {
                return DataConsumer.dataConsumer(sources);
            }
        }

    }

}
