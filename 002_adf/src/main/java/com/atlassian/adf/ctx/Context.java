package com.atlassian.adf.ctx;

import com.atlassian.annotations.PublicApi;

import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import lombok.val;

/**
 * Immutable holder of the feature provider for one thread. Contexts are built from the thread's
 * current one and become active only through get or run.
 */
public class Context {
    private static final Context
            DEFAULTS = new Builder().build();

    /**
     * Each thread starts on the shared DEFAULTS instance. It is never mutated, so one instance can
     * serve every thread until get or run swaps it in place.
     */
    private static final ThreadLocal<Context>
            CURRENT = ThreadLocal.withInitial(() -> DEFAULTS);

    /**
     * Return the context for the current thread.
     */
    public static Context current() {
        return CURRENT.get();
    }

    /**
     * Enable one additional feature (on top of current overrides).
     */
    public static Context withFeature(final Feature feature) {
        return withFeature(feature, true);
    }

    /**
     * Set the enablement of a particular feature (overriding current).
     */
    public static Context withFeature(final Feature feature, final boolean enabled) {
        Objects.requireNonNull(feature, "feature");
        val ctx = CURRENT.get();
        // The current provider is captured before the copy is built. This chains overrides: the
        // newest feature is checked first, then each earlier override, then the original provider.
        val delegate = ctx.featureProvider;
        // Returns a new context but does not make it current. Callers must activate it with get or
        // run.
        return ctx.copy()
                .featureProvider(feat -> (feat == feature) ? enabled: delegate.enabled(feat))
                .build()
                ;
    }

    /**
     * Apply overrides on top of existing feature-enablement settings.
     */
    public static Context withFeatures(final FeatureSet featureSet) {
        Objects.requireNonNull(featureSet, "featureSet");
        val ctx = CURRENT.get();
        // Dispatches on the current provider. If that provider is a FeatureSet, this merges the
        // two sets instead of wrapping one in a lambda.
        val featureProvider = ctx.featureProvider.withOverrides(featureSet);
        return ctx.copy().featureProvider(featureProvider).build();
    }

    /**
     * Supply a whole new feature-enablement provider.
     */
    public static Context withFeatureProvider(@Nullable final FeatureProvider featureProvider) {
        val delegate = featureProvider != null ? featureProvider : GlobalDefaultFeatureProvider.INSTANCE;
        val ctx = CURRENT.get();
        return ctx.copy().featureProvider(delegate).build();
    }

    private final FeatureProvider featureProvider;

    private Context(final Builder builder) {
        this.featureProvider = builder.featureProvider;
    }


    /**
     * Run the supplier with this context as current. The previous context will be restored afterward.
     */
    public <T> T get(Supplier<T> supplier) {
        // The previous context is saved before switching, and finally restores it even if the
        // supplier throws. Nested calls therefore unwind in reverse order.
        val saved = CURRENT.get();
        try {
            CURRENT.set(this);
            return supplier.get();
        } finally {
            CURRENT.set(saved);
        }
    }

    /**
     * Run the runnable with this context as current. The previous context will be restored afterward.
     */
    public void run(Runnable runnable) {
        get(() -> {
            runnable.run();
            // Unused result; it only lets run reuse the save and restore logic in get.
            return Boolean.TRUE;
        });
    }

    /**
     * Create a new builder, defaulting all properties to the global default context.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a new builder, defaulting all properties to the same values as this context.
     */
    public Builder copy() {
        return new Builder(this);
    }

    public FeatureProvider featureProvider() {
        return featureProvider;
    }

    public static class Builder {
        /**
         * The global default reads its delegate on every call. Contexts built earlier therefore
         * see later GlobalDefaultFeatureProvider.set calls.
         */
        private FeatureProvider featureProvider = GlobalDefaultFeatureProvider.INSTANCE;

        Builder() {}

        Builder (final Context proto) {
            this.featureProvider = proto.featureProvider;
        }

        public Builder featureProvider(@Nullable final FeatureProvider featureProvider) {
            this.featureProvider = featureProvider != null ? featureProvider : GlobalDefaultFeatureProvider.INSTANCE;
            return this;
        }

        public Context build() {
            return new Context(this);
        }
    }

    /**
     * A globally-mutable {@link FeatureProvider} for use as a "default default" by new {@link Context}s.
     * Clients can always supply their own provider, but they have the option to defer to the settings they have
     * configured at a global level.
     * <p>
     * Mutable, thread-safe provider that can be used as a default. Contents can be updated with {@link #set(FeatureProvider)}.
     */
    @PublicApi
    public static class GlobalDefaultFeatureProvider implements FeatureProvider {

        /**
         * Static instance.
         */
        static final GlobalDefaultFeatureProvider INSTANCE = new GlobalDefaultFeatureProvider();

        /**
         * Delegating field. Volatile to avoid elaborate synchronization contortions for mutation.
         */
        private static volatile FeatureProvider delegate = DefaultFeatureProvider.getInstance();

        /**
         * Set the exact provider to use as global default. Specifying null resets to global default.
         */
        public static void set(@Nullable final FeatureProvider featureProvider) {
            // Volatile write, so other threads see the new provider on their next enabled call.
            // Null resets to DefaultFeatureProvider.
            delegate = featureProvider != null ? featureProvider : DefaultFeatureProvider.getInstance();
        }

        private GlobalDefaultFeatureProvider() {
        }

        @Override
        public boolean enabled(final Feature feature) {
            // The delegate is re-read on each call, never cached.
            return delegate.enabled(feature);
        }
    }
}
