/*
 * Supplies ExperimentalResolverStrategy objects to Dagger. The factory has no dependencies and no
 * state, so create hands every caller the same singleton factory.
 */
package com.mirelix.player.strategy;

import dagger.internal.Factory;

public final class ExperimentalResolverStrategy_Factory implements Factory<ExperimentalResolverStrategy> {
  @Override
  public ExperimentalResolverStrategy get() {
    // Every call builds a new strategy; nothing is cached here.
    return newInstance();
  }

  public static ExperimentalResolverStrategy_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExperimentalResolverStrategy newInstance() {
    return new ExperimentalResolverStrategy();
  }

  private static final class InstanceHolder {
    private static final ExperimentalResolverStrategy_Factory INSTANCE = new ExperimentalResolverStrategy_Factory();
  }
}
