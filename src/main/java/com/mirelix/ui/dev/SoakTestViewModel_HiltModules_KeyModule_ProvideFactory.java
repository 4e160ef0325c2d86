/*
 * Wraps KeyModule.provide as a Factory<Boolean> so Dagger can supply the SoakTestViewModel key-set
 * entry like any other binding.
 */
package com.mirelix.ui.dev;

import dagger.internal.Factory;

public final class SoakTestViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Always true, boxed to Boolean; the factory is stateless and shared through InstanceHolder.
    return provide();
  }

  public static SoakTestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SoakTestViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SoakTestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SoakTestViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
