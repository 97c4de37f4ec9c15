package com.atlassian.adf.ctx;

import com.atlassian.annotations.Internal;

/**
 * Singleton {@link FeatureProvider} that just satisfies {@link Context} contract by having something.
 */
@Internal
class DefaultFeatureProvider implements FeatureProvider {
  private static final DefaultFeatureProvider INSTANCE = new DefaultFeatureProvider();

  /** Provide the singleton */
  static DefaultFeatureProvider getInstance() { return INSTANCE; }

  private DefaultFeatureProvider() {}

  @Override
  public boolean enabled(final Feature feature) {
    // The feature's own default may itself consult the current context, as PARSE_REPAIR_EMPTY_TEXT
    // does.
    return feature.defaultToEnabled();
  }
}
