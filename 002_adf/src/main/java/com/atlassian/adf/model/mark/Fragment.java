package com.atlassian.adf.model.mark;

import com.atlassian.adf.model.Documentation;
import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.mark.type.BodiedExtensionMark;
import com.atlassian.adf.model.mark.type.ExtensionMark;
import com.atlassian.adf.model.mark.type.InlineExtensionMark;
import com.atlassian.adf.model.mark.type.TableMark;
import com.atlassian.adf.util.Factory;
import com.atlassian.adf.util.FieldMap;
import com.atlassian.adf.util.ParserSupport;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * An attribute mark attached to content indicating they form part of a larger logical
 * organization of which this mark's {@link #localId() localId} identifies it. For example a
 * Document may contain data blocks describing employees identified by a mark with local ID of
 * {@code "employee1234"}.
 */
@Documentation(state = Documentation.State.UNDOCUMENTED, date = "2023-07-26")
public class Fragment extends AbstractMark implements BodiedExtensionMark, ExtensionMark,
        InlineExtensionMark, TableMark {
    /**
     * Registered in MarkParserSupport's lookup map, so maps whose type is "fragment" are read
     * through parse below.
     */
    static final Factory<Fragment> FACTORY = new Factory<>("fragment", Fragment.class, Fragment::parse);

    private final String localId;

    @Nullable
    private String name;

    private Fragment(final String localId) {
        // Every way of creating a Fragment (both fragment factories, the Partial and parse) passes
        // through here, so localId is always checked by Element.nonEmpty.
        this.localId = Element.nonEmpty(localId, "localId");
    }

    /**
     * Creates an Partial for building new {@linkplain Fragment Fragment}s.
     *
     * @return a NeedsLocalId Partial.
     */
    public static Partial.NeedsLocalId fragment() {
        return Partial.NeedsLocalId.INSTANCE;
    }

    /**
     * Creates a Fragment identified by a local identifier.
     *
     * @param localId The local id to identify the Fragment.
     * @return The new Fragment.
     */
    public static Fragment fragment(final String localId) {
        return new Fragment(localId);
    }

    /**
     * Returns the mandatory localId field.
     *
     * @return The localId of this fragment.
     */
    public String localId() {
        return localId;
    }

    /**
     * Returns the optional name field.
     *
     * @return The name of this fragment.
     */
    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    /**
     * Sets the name.
     *
     * @param name the name of the fragment
     * @return this fragment
     */
    public Fragment name(@Nullable final String name) {
        // The name is mutable and is part of equals and hashCode, so changing it on a Fragment
        // held in a hash-based collection leaves that entry under its old hash.
        this.name = name;
        return this;
    }

    @Override
    public Fragment copy() {
        // Copies by round-tripping through toMap and parse, so the copy is a separate instance
        // with the same localId and name, and its localId is checked again.
        return parse(toMap());
    }

    @Override
    public String elementType() {
        return Type.FRAGMENT;
    }

    @Override
    public MarkKey markKey() {
        // The key includes localId, so fragments with different ids are different marks. The name
        // is not part of the key, so two fragments with the same id but different names share a
        // key while not being equal.
        return MarkKeys.byClassAndId(Fragment.class, localId);
    }

    @Override
    public Map<String, ?> toMap() {
        return mapWithType()
                .add("attrs", FieldMap.map()
                        .add("localId", localId)
                        .addIfPresent(Attr.NAME, name));
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        return this == o || o instanceof Fragment && equalTo((Fragment) o);
    }

    private boolean equalTo(final Fragment other) {
        return localId.equals(other.localId)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localId, name);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(elementType())
                .append("[localId=").append(localId);
        if (name != null) {
            sb.append(", name=").append(name);
        }
        return sb.append(']')
                .toString();
    }

    private static Fragment parse(final Map<String, ?> map) {
        ParserSupport.checkType(map, Type.FRAGMENT);
        // localId is required and fails parsing when absent. The name is optional and is applied
        // only when present.
        final Fragment fragment = new Fragment(ParserSupport.getAttrOrThrow(map, "localId", String.class));
        ParserSupport.getAttr(map, Attr.NAME, String.class).ifPresent(fragment::name);
        return fragment;
    }

    /**
     * The Builder Partial separating mandatory ({@code localId}) fields.
     * <p>
     * Use {@link Fragment#fragment()} to access the {@code fragment} Partial.
     */
    public interface Partial {

        class NeedsLocalId {
            static final NeedsLocalId INSTANCE = new NeedsLocalId();

            private NeedsLocalId() {}

            /**
             * Creates a Fragment identified by a local identifier.
             *
             * @param localId The local id to identify the Fragment.
             * @return The new Fragment.
             */
            public Fragment localId(final String localId) {
                return new Fragment(localId);
            }
        }
    }
}
