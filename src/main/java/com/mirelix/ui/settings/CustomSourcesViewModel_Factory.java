/*
 * Builds CustomSourcesViewModel objects for Dagger. Each get call asks the stored provider for a
 * MireLixApi and hands it to newInstance, so every call returns a new view model.
 */
package com.mirelix.ui.settings;

import com.mirelix.data.api.MireLixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CustomSourcesViewModel_Factory implements Factory<CustomSourcesViewModel> {
  private final Provider<MireLixApi> apiProvider;

  public CustomSourcesViewModel_Factory(Provider<MireLixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CustomSourcesViewModel get() {
    // The api is fetched from apiProvider on every call and is not cached in this factory.
    return newInstance(apiProvider.get());
  }

  public static CustomSourcesViewModel_Factory create(Provider<MireLixApi> apiProvider) {
    return new CustomSourcesViewModel_Factory(apiProvider);
  }

  public static CustomSourcesViewModel newInstance(MireLixApi api) {
    return new CustomSourcesViewModel(api);
  }
}
