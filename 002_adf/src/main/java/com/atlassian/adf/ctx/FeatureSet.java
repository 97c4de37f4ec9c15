package com.atlassian.adf.ctx;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

import lombok.val;

/**
 * Immutable set of feature settings. Also a {@code FeatureProvider} with full overrides.
 */
@ThreadSafe
public class FeatureSet implements FeatureProvider {
    private final Map<Feature, Boolean> features;

    private FeatureSet(final Map<Feature, Boolean> features) {
        // Map.copyOf detaches the set from its builder, so later builder changes never alter a
        // built set.
        this.features = Map.copyOf(features);
    }

    /**
     * Convenience method for overriding a single set of features on top of the default values. All other features
     * will take their default values.
     */
    public static FeatureSet of(final Feature ...features) {
        val builder = builder();
        // A repeated feature just sets the same entry again. No arguments yields an empty set,
        // which answers every feature from its default.
        for (val feature: features) {
            builder.enable(feature);
        }
        return builder.build();
    }

    /**
     * Return a new feature set containing the values of this set, with the values defined in the given
     * overrides taking precedence.
     */
    @Override
    public FeatureSet withOverrides(final FeatureSet overrides) {
        // Entries in overrides replace this set's entries. Because a FeatureSet already falls back
        // to each feature's default, merging answers the same as chaining would.
        return copy().putAll(overrides).build();
    }

    /**
     * Is the specified feature enabled in this set of overrides, taking the default value from the provider?
     * This uses an undecorated resolution such that if the feature is set in this set, that value is
     * reported and the background default provider is not consulted.
     */
    public boolean enabled(final Feature feature, final FeatureProvider delegate) {
        Objects.requireNonNull(feature, "feature");
        Objects.requireNonNull(delegate, "delegate");
        var value = features.get(feature);
        // An explicit false is returned as is. Only features absent from the map consult the
        // delegate.
        return value != null ? value : delegate.enabled(feature);
    }

    /**
     * Is the specified feature enabled in this set of overrides, taking the feature's default value?
     * This uses an undecorated resolution such that if the feature is set in this set, that value is
     * reported and no other default provider is consulted.
     */
    @Override
    public boolean enabled(final Feature feature) {
        // Falls back to the feature's own default, not to the global default provider.
        return enabled(feature, Feature::defaultToEnabled);
    }

    /**
     * Create a new builder, initialized with the contents of this feature set.
     */
    public Builder copy() {
        final var b = new Builder();
        b.features.putAll(features);
        return b;
    }

    /**
     * Construct a new builder, from scratch.
     */
    public static Builder builder() {
        return new Builder();
    }


    /**
     * Mutable and NON thread-safe API for assembling an immutable {@link FeatureSet}.
     */
    @NotThreadSafe
    public static class Builder {
        private final Map<Feature,Boolean> features = new HashMap<>();

        Builder() {}

        public Builder enable(final Feature feature) {
            return set(feature, true);
        }

        public Builder disable(final Feature feature) {
            return set(feature, false);
        }

        public Builder set(final Feature feature, final boolean enabled) {
            Objects.requireNonNull(feature, "feature");
            this.features.put(feature, enabled);
            return this;
        }

        public Builder putAll(final FeatureSet featureSet) {
            // Later set or putAll calls overwrite earlier values for the same feature.
            featureSet.features.forEach(this::set);
            return this;
        }

        public FeatureSet build() {
            // The builder stays usable after build. Each built set is an independent copy.
            return new FeatureSet(this.features);
        }
    }
}
