/*
 * Builds LivePlaybackRecovery from three collaborators: a StreamUrlSelector, a
 * FallbackIntentHandler and a PlayerErrorLogger. Each get() asks the three providers in that order
 * and passes their results to newInstance, which calls the constructor in the same order. create
 * stores the providers in a new factory without calling them, so no dependency is resolved until
 * get() runs.
 */
package com.mirelix.player;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LivePlaybackRecovery_Factory implements Factory<LivePlaybackRecovery> {
  private final Provider<StreamUrlSelector> streamUrlSelectorProvider;

  private final Provider<FallbackIntentHandler> fallbackIntentHandlerProvider;

  private final Provider<PlayerErrorLogger> playerErrorLoggerProvider;

  public LivePlaybackRecovery_Factory(Provider<StreamUrlSelector> streamUrlSelectorProvider,
      Provider<FallbackIntentHandler> fallbackIntentHandlerProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider) {
    this.streamUrlSelectorProvider = streamUrlSelectorProvider;
    this.fallbackIntentHandlerProvider = fallbackIntentHandlerProvider;
    this.playerErrorLoggerProvider = playerErrorLoggerProvider;
  }

  @Override
  public LivePlaybackRecovery get() {
    // Java evaluates the arguments left to right, so if one provider throws, construction stops
    // before the later providers are asked.
    return newInstance(streamUrlSelectorProvider.get(), fallbackIntentHandlerProvider.get(), playerErrorLoggerProvider.get());
  }

  public static LivePlaybackRecovery_Factory create(
      Provider<StreamUrlSelector> streamUrlSelectorProvider,
      Provider<FallbackIntentHandler> fallbackIntentHandlerProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider) {
    return new LivePlaybackRecovery_Factory(streamUrlSelectorProvider, fallbackIntentHandlerProvider, playerErrorLoggerProvider);
  }

  public static LivePlaybackRecovery newInstance(StreamUrlSelector streamUrlSelector,
      FallbackIntentHandler fallbackIntentHandler, PlayerErrorLogger playerErrorLogger) {
    return new LivePlaybackRecovery(streamUrlSelector, fallbackIntentHandler, playerErrorLogger);
  }
}
