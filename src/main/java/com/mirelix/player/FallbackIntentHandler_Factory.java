/*
 * Produces FallbackIntentHandler objects: get() obtains a Context from the provider and hands it
 * to newInstance, which calls the constructor, and create builds a factory around a provider.
 */
package com.mirelix.player;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FallbackIntentHandler_Factory implements Factory<FallbackIntentHandler> {
  private final Provider<Context> contextProvider;

  public FallbackIntentHandler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FallbackIntentHandler get() {
    // The Context is fetched when get() runs, not when the factory is built.
    return newInstance(contextProvider.get());
  }

  public static FallbackIntentHandler_Factory create(Provider<Context> contextProvider) {
    return new FallbackIntentHandler_Factory(contextProvider);
  }

  public static FallbackIntentHandler newInstance(Context context) {
    return new FallbackIntentHandler(context);
  }
}
