/*
 * Assembles AudioOnlyController from two dependencies: get() fetches a MireLixPlayer and a
 * PlayerErrorLogger from their providers and forwards both to newInstance, which invokes the
 * constructor in that argument order. create only bundles the two providers into a factory.
 */
package com.mirelix.player;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioOnlyController_Factory implements Factory<AudioOnlyController> {
  private final Provider<MireLixPlayer> mireLixPlayerProvider;

  private final Provider<PlayerErrorLogger> playerErrorLoggerProvider;

  public AudioOnlyController_Factory(Provider<MireLixPlayer> mireLixPlayerProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider) {
    this.mireLixPlayerProvider = mireLixPlayerProvider;
    this.playerErrorLoggerProvider = playerErrorLoggerProvider;
  }

  @Override
  public AudioOnlyController get() {
    // The player provider is asked before the logger provider, and each call queries both again
    // and builds a new controller.
    return newInstance(mireLixPlayerProvider.get(), playerErrorLoggerProvider.get());
  }

  public static AudioOnlyController_Factory create(
      Provider<MireLixPlayer> mireLixPlayerProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider) {
    return new AudioOnlyController_Factory(mireLixPlayerProvider, playerErrorLoggerProvider);
  }

  public static AudioOnlyController newInstance(MireLixPlayer mireLixPlayer,
      PlayerErrorLogger playerErrorLogger) {
    return new AudioOnlyController(mireLixPlayer, playerErrorLogger);
  }
}
