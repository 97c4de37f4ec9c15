package com.atlassian.adf.ctx;

import com.atlassian.annotations.PublicSpi;

import java.util.Objects;

import lombok.val;

/**
 * Contract to toggle features in a {@link Context}.
 */
@FunctionalInterface
@PublicSpi
public interface FeatureProvider {
    /**
     * Features set in overrides win, explicit false included. All others fall through to this
     * provider. FeatureSet replaces this with a merge.
     */
    default FeatureProvider withOverrides(FeatureSet overrides) {
        Objects.requireNonNull(overrides, "overrides");
        val delegate = this;
        return feature -> overrides.enabled(feature, delegate);
    }

    /**
     * Should the given feature be enabled?
     */
    boolean enabled(Feature feature);
}
