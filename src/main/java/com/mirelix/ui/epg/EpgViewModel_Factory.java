/*
 * Builds EpgViewModel objects for Dagger from the MireLixApi client, SharedPreferences and a Gson
 * instance. The constructor stores the three providers. get resolves all three, in api, prefs,
 * gson order, and passes them to newInstance, which callers holding the dependencies can also use
 * directly.
 */
package com.mirelix.ui.epg;

import android.content.SharedPreferences;

import com.mirelix.data.api.MireLixApi;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EpgViewModel_Factory implements Factory<EpgViewModel> {
  private final Provider<MireLixApi> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  /**
   * The Gson provider supplies whatever serializer configuration the app binds, so the view model
   * inherits its type adapters.
   */
  private final Provider<Gson> gsonProvider;

  public EpgViewModel_Factory(Provider<MireLixApi> apiProvider,
      Provider<SharedPreferences> prefsProvider, Provider<Gson> gsonProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public EpgViewModel get() {
    // Nothing is cached: every call resolves the providers again and returns a new EpgViewModel.
    return newInstance(apiProvider.get(), prefsProvider.get(), gsonProvider.get());
  }

  public static EpgViewModel_Factory create(Provider<MireLixApi> apiProvider,
      Provider<SharedPreferences> prefsProvider, Provider<Gson> gsonProvider) {
    return new EpgViewModel_Factory(apiProvider, prefsProvider, gsonProvider);
  }

  public static EpgViewModel newInstance(MireLixApi api, SharedPreferences prefs, Gson gson) {
    return new EpgViewModel(api, prefs, gson);
  }
}
