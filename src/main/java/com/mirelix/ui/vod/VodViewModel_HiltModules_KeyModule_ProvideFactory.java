/*
 * Hands out the key-set entry for VodViewModel as a boxed Boolean. The value is always true
 * because it defers to KeyModule.provide().
 */
package com.mirelix.ui.vod;

import dagger.internal.Factory;

public final class VodViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VodViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VodViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * A single stateless instance, built the first time create() runs, serves every caller.
   */
  private static final class InstanceHolder {
    private static final VodViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VodViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
