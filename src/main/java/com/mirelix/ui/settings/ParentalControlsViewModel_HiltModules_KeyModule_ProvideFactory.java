/*
 * Exposes ParentalControlsViewModel_HiltModules.KeyModule.provide as a Dagger Factory of Boolean.
 * The create method returns one shared instance, and get returns the boxed result of provide,
 * which is always true.
 */
package com.mirelix.ui.settings;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ParentalControlsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ParentalControlsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ParentalControlsViewModel_HiltModules.KeyModule.provide();
  }

  // The nested holder delays building INSTANCE until create is first called, and JVM class
  // initialization makes that step thread-safe.
  private static final class InstanceHolder {
    private static final ParentalControlsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ParentalControlsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
