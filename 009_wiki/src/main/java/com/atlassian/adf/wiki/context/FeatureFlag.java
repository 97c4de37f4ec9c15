package com.atlassian.adf.wiki.context;

import java.util.Objects;

/**
 * Names an optional behaviour of the wiki conversion; a flag is off until the
 * {@linkplain Context#enable(FeatureFlag...) context enables} it.
 *
 * @param owner the class whose behaviour the flag changes
 * @param name  the flag's name, unique within its owner
 */
public record FeatureFlag(Class<?> owner, String name) {
    public FeatureFlag {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(name, "name");
    }

    @Override
    public String toString() {
        return owner.getSimpleName() + '.' + name;
    }
}
