/*
 * Builds a VoiceSearchManager from an injected Context. get() resolves the provider on each call
 * and returns a new manager, and newInstance takes a Context already in hand.
 */
package com.mirelix.voice;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoiceSearchManager_Factory implements Factory<VoiceSearchManager> {
  private final Provider<Context> contextProvider;

  public VoiceSearchManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VoiceSearchManager get() {
    return newInstance(contextProvider.get());
  }

  public static VoiceSearchManager_Factory create(Provider<Context> contextProvider) {
    return new VoiceSearchManager_Factory(contextProvider);
  }

  /**
   * No provider is involved here, so the caller decides which Context is passed.
   */
  public static VoiceSearchManager newInstance(Context context) {
    return new VoiceSearchManager(context);
  }
}
