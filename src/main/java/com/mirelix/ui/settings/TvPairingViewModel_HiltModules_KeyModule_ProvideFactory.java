/*
 * Adapts TvPairingViewModel_HiltModules.KeyModule.provide to a Dagger Factory of Boolean. The
 * create method gives back one shared instance, and get returns the boxed true from provide.
 */
package com.mirelix.ui.settings;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvPairingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TvPairingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvPairingViewModel_HiltModules.KeyModule.provide();
  }

  // INSTANCE is built on first access to this holder class. The JVM's class initialization makes
  // that thread-safe without locking.
  private static final class InstanceHolder {
    private static final TvPairingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvPairingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
