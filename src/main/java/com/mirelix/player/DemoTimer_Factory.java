/*
 * Creates DemoTimer from a SharedPreferences instance: get() reads the preferences from the
 * provider, and newInstance passes them to the constructor.
 */
package com.mirelix.player;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DemoTimer_Factory implements Factory<DemoTimer> {
  private final Provider<SharedPreferences> prefsProvider;

  public DemoTimer_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DemoTimer get() {
    return newInstance(prefsProvider.get());
  }

  public static DemoTimer_Factory create(Provider<SharedPreferences> prefsProvider) {
    return new DemoTimer_Factory(prefsProvider);
  }

  public static DemoTimer newInstance(SharedPreferences prefs) {
    // Lets a caller that already holds preferences build a timer without going through a provider.
    return new DemoTimer(prefs);
  }
}
