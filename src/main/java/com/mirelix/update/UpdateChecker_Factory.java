/*
 * Builds an UpdateChecker from a Context and the API client. Both providers are resolved only
 * inside get(), once per call, so each call yields a fresh UpdateChecker. newInstance serves
 * callers that already have both objects.
 */
package com.mirelix.update;

import android.content.Context;

import com.mirelix.data.api.MireLixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateChecker_Factory implements Factory<UpdateChecker> {
  private final Provider<Context> contextProvider;

  private final Provider<MireLixApi> apiProvider;

  public UpdateChecker_Factory(Provider<Context> contextProvider,
      Provider<MireLixApi> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public UpdateChecker get() {
    // The Context is resolved before the API, matching the constructor's parameter order.
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static UpdateChecker_Factory create(Provider<Context> contextProvider,
      Provider<MireLixApi> apiProvider) {
    return new UpdateChecker_Factory(contextProvider, apiProvider);
  }

  public static UpdateChecker newInstance(Context context, MireLixApi api) {
    return new UpdateChecker(context, api);
  }
}
