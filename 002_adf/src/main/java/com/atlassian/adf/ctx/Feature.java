package com.atlassian.adf.ctx;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * A {@link Context}-level feature toggle.
 */
public enum Feature {
    @Deprecated(forRemoval = true)
    PLAINTEXT_MENTION_USE_ID,
    @Deprecated(forRemoval = true)
    ALLOW_NESTED_LISTS_AS_FIRST_CHILD,
    /**
     * Enable repair phase in parsing. When enabled, spurious or likely-malformed content will be automatically
     * repaired (or stripped away) as part of parsing. In an upconversion scenario, this means that the parsing
     * will be more lenient.
     */
    PARSE_ENABLE_REPAIRS,
    /**
     * Enable automatic removal of empty ADF text nodes. By default, this feature defers to {@link #PARSE_ENABLE_REPAIRS}.
     */
    PARSE_REPAIR_EMPTY_TEXT(PARSE_ENABLE_REPAIRS::enabled),
    /**
     * Open the door to inserting media inline the document.
     */
    CONVERT_AS_MEDIA_INLINE,
    /**
     * Fix issues on color conversion (parsing).
     */
    FIX_COLOR_PARSING,
    DATE_USE_EPOCH_MILLIS,
    /**
     * Allow plaintext to go into embedded cards on block nodes.
     */
    @Deprecated(forRemoval = true)
    ENABLE_BLOCK_EMBED_CARD_URLS_PLAINTEXT,
    /**
     * Enable table cell {@code @valign} param conversions to plaintext.
     * If enabled, then {@code TableCell} and {@code TableHeader} parsing will recognize the {@code valign}
     * attribute if present in plaintext.
     */
    @Deprecated(forRemoval = true)
    CONVERT_TABLE_CELL_VALIGN;

    /**
     * Evaluated on every call instead of at class init. This lets a default follow another
     * feature's setting in the active context, e.g. PARSE_REPAIR_EMPTY_TEXT follows
     * PARSE_ENABLE_REPAIRS.
     */
    private final BooleanSupplier defaultToEnabled;

    Feature() {
        // Features without an explicit default are off unless a provider enables them.
        this(() -> false);
    }

    Feature(final BooleanSupplier defaultToEnabled) {
        this.defaultToEnabled = Objects.requireNonNull(defaultToEnabled);
    }

    /**
     * Provide default enablement status.
     */
    public boolean defaultToEnabled() {
        return this.defaultToEnabled.getAsBoolean();
    }

    /**
     * Check if this feature is enabled for the currently-active context.
     */
    public boolean enabled() {
        // Resolved afresh on every call through the thread's current context. The answer can
        // differ between calls made inside and outside Context.get or run.
        return Context.current().featureProvider().enabled(this);
    }

    /**
     * Select between two branches of code based on whether this feature is enabled or not, returning the
     * result of the chosen supplier.
     */
    public <T> T get(final Supplier<T> ifEnabled, final Supplier<T> ifDisabled) {
        // Only the chosen supplier is invoked; the other never runs.
        final Supplier<T> supplier = enabled() ? ifEnabled : ifDisabled;
        return supplier.get();
    }

    /**
     * Works like {@link #get(Supplier, Supplier)} but executes the specified zero-arg instruction, which
     * is useful when coding for side-effects.
     */
    public void run(final Runnable ifEnabled, final Runnable ifDisabled) {
        final Runnable effect = enabled() ? ifEnabled : ifDisabled;
        effect.run();
    }

    /**
     * Run the side-effecting instruction, or don't, on the basis of this feature's enablement in the current context.
     */
    public Feature ifEnabled(final Runnable ifEnabled) {
        // Enablement is checked per call. A chain like ifEnabled(a).ifDisabled(b) checks twice.
        if (enabled()) {
            ifEnabled.run();
        }
        // Returns this so ifEnabled and ifDisabled can be chained.
        return this;
    }

    /**
     * Run the side-effecting instruction, or don't, on the basis of this feature's enablement in the current context.
     */
    public Feature ifDisabled(final Runnable ifDisabled) {
        if (!enabled()) {
            ifDisabled.run();
        }
        return this;
    }
}
