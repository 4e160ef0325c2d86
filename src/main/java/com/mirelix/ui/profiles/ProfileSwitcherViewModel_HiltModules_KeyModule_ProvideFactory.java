/*
 * Supplies the boolean from KeyModule.provide() as a Factory. A holder class creates one stateless
 * instance on first use, and every caller shares it.
 */
package com.mirelix.ui.profiles;

import dagger.internal.Factory;

public final class ProfileSwitcherViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProfileSwitcherViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfileSwitcherViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create() call, and class initialization is
   * thread-safe.
   */
  private static final class InstanceHolder {
    private static final ProfileSwitcherViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileSwitcherViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
