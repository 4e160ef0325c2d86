/*
 * Builds TvPairingViewModel objects for Dagger from three providers: MireLixApi, SharedPreferences
 * and RemoteCommandRepository. The get method queries all three on every call and passes the
 * results to newInstance, which calls the constructor. Every call therefore returns a new view
 * model. The static create method wraps the same three providers in a new factory.
 */
package com.mirelix.ui.settings;

import android.content.SharedPreferences;

import com.mirelix.data.api.MireLixApi;
import com.mirelix.data.repository.RemoteCommandRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TvPairingViewModel_Factory implements Factory<TvPairingViewModel> {
  private final Provider<MireLixApi> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<RemoteCommandRepository> remoteCommandRepositoryProvider;

  public TvPairingViewModel_Factory(Provider<MireLixApi> apiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<RemoteCommandRepository> remoteCommandRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.remoteCommandRepositoryProvider = remoteCommandRepositoryProvider;
  }

  @Override
  public TvPairingViewModel get() {
    // The providers are resolved in the order api, prefs, then remote command repository. That is
    // the same order as the newInstance parameters and the constructor; swapping the two Provider
    // types here would not compile.
    return newInstance(apiProvider.get(), prefsProvider.get(), remoteCommandRepositoryProvider.get());
  }

  public static TvPairingViewModel_Factory create(Provider<MireLixApi> apiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<RemoteCommandRepository> remoteCommandRepositoryProvider) {
    return new TvPairingViewModel_Factory(apiProvider, prefsProvider, remoteCommandRepositoryProvider);
  }

  // Static entry point that takes ready dependencies and needs no providers.
  public static TvPairingViewModel newInstance(MireLixApi api, SharedPreferences prefs,
      RemoteCommandRepository remoteCommandRepository) {
    return new TvPairingViewModel(api, prefs, remoteCommandRepository);
  }
}
