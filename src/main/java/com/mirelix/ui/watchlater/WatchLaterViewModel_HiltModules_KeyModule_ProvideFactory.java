/*
 * Supplies the WatchLaterViewModel key-set entry and keeps no state. get() boxes the boolean from
 * KeyModule.provide(), which is always true.
 */
package com.mirelix.ui.watchlater;

import dagger.internal.Factory;

public final class WatchLaterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WatchLaterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WatchLaterViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers building the shared instance until create() first runs.
   */
  private static final class InstanceHolder {
    private static final WatchLaterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WatchLaterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
