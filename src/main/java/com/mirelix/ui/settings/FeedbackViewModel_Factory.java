/*
 * Builds FeedbackViewModel objects for Dagger. The get method pulls a MireLixApi from apiProvider
 * and passes it to newInstance, which calls the constructor directly, so each call yields a fresh
 * view model.
 */
package com.mirelix.ui.settings;

import com.mirelix.data.api.MireLixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackViewModel_Factory implements Factory<FeedbackViewModel> {
  private final Provider<MireLixApi> apiProvider;

  public FeedbackViewModel_Factory(Provider<MireLixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FeedbackViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static FeedbackViewModel_Factory create(Provider<MireLixApi> apiProvider) {
    return new FeedbackViewModel_Factory(apiProvider);
  }

  // newInstance is static so callers that already hold an api can build the view model without a
  // provider.
  public static FeedbackViewModel newInstance(MireLixApi api) {
    return new FeedbackViewModel(api);
  }
}
