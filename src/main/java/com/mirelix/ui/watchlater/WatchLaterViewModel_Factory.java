/*
 * Builds a WatchLaterViewModel from an injected API provider. get() returns a new view model on
 * each call, and newInstance takes an API object already obtained.
 */
package com.mirelix.ui.watchlater;

import com.mirelix.data.api.MireLixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WatchLaterViewModel_Factory implements Factory<WatchLaterViewModel> {
  private final Provider<MireLixApi> apiProvider;

  public WatchLaterViewModel_Factory(Provider<MireLixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public WatchLaterViewModel get() {
    // The provider is resolved here, on each request, not when the factory is built.
    return newInstance(apiProvider.get());
  }

  public static WatchLaterViewModel_Factory create(Provider<MireLixApi> apiProvider) {
    return new WatchLaterViewModel_Factory(apiProvider);
  }

  public static WatchLaterViewModel newInstance(MireLixApi api) {
    return new WatchLaterViewModel(api);
  }
}
