/*
 * Creates LicensedHlsStrategy instances for Dagger. The factory needs no inputs, so it exists only
 * once and is reached through create.
 */
package com.mirelix.player.strategy;

import dagger.internal.Factory;

public final class LicensedHlsStrategy_Factory implements Factory<LicensedHlsStrategy> {
  @Override
  public LicensedHlsStrategy get() {
    return newInstance();
  }

  public static LicensedHlsStrategy_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LicensedHlsStrategy newInstance() {
    return new LicensedHlsStrategy();
  }

  /**
   * The JVM initialises this nested class on first access, which gives a lazily built singleton
   * without explicit locking.
   */
  private static final class InstanceHolder {
    private static final LicensedHlsStrategy_Factory INSTANCE = new LicensedHlsStrategy_Factory();
  }
}
