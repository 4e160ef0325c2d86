/*
 * Creates PhoneRemoteViewModel instances from an API provider and a SharedPreferences provider.
 * get() resolves both and passes them to newInstance(), which calls the constructor. create() and
 * the constructor only store the providers. The factory holds no other state.
 */
package com.mirelix.ui.phone.remote;

import android.content.SharedPreferences;

import com.mirelix.data.api.MireLixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhoneRemoteViewModel_Factory implements Factory<PhoneRemoteViewModel> {
  private final Provider<MireLixApi> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public PhoneRemoteViewModel_Factory(Provider<MireLixApi> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PhoneRemoteViewModel get() {
    // API first, then preferences, matching the constructor; each provider is called once per view
    // model.
    return newInstance(apiProvider.get(), prefsProvider.get());
  }

  public static PhoneRemoteViewModel_Factory create(Provider<MireLixApi> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new PhoneRemoteViewModel_Factory(apiProvider, prefsProvider);
  }

  public static PhoneRemoteViewModel newInstance(MireLixApi api, SharedPreferences prefs) {
    return new PhoneRemoteViewModel(api, prefs);
  }
}
