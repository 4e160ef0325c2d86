/*
 * Wraps KeyModule.provide in a Dagger Factory of Boolean. The create method hands out a single
 * shared instance, and get boxes the true value that provide returns.
 */
package com.mirelix.ui.settings;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CustomSourcesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CustomSourcesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CustomSourcesViewModel_HiltModules.KeyModule.provide();
  }

  // Holder idiom: the JVM creates INSTANCE the first time create touches this class, and class
  // initialization is thread-safe.
  private static final class InstanceHolder {
    private static final CustomSourcesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CustomSourcesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
