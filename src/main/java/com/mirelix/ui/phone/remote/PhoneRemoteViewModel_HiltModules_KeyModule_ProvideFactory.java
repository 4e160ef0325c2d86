/*
 * Wraps KeyModule.provide() as a Factory<Boolean> with one shared instance. create() returns the
 * object held by the nested InstanceHolder. get() boxes the result of the static provide(), which
 * always yields true.
 */
package com.mirelix.ui.phone.remote;

import dagger.internal.Factory;

public final class PhoneRemoteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhoneRemoteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhoneRemoteViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder's class initialisation runs once, on the first create() call, so every create()
   * returns the same factory object.
   */
  private static final class InstanceHolder {
    private static final PhoneRemoteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhoneRemoteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
