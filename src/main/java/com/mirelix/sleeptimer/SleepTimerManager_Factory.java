/*
 * Creates SleepTimerManager objects for Dagger, wiring in the MireLixPlayer and the
 * PlayerErrorLogger. The constructor stores the two providers. get resolves both and passes them
 * to newInstance, which callers that already hold the dependencies can also use directly.
 */
package com.mirelix.sleeptimer;

import com.mirelix.player.MireLixPlayer;
import com.mirelix.player.PlayerErrorLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepTimerManager_Factory implements Factory<SleepTimerManager> {
  private final Provider<MireLixPlayer> mireLixPlayerProvider;

  private final Provider<PlayerErrorLogger> playerErrorLoggerProvider;

  public SleepTimerManager_Factory(Provider<MireLixPlayer> mireLixPlayerProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider) {
    this.mireLixPlayerProvider = mireLixPlayerProvider;
    this.playerErrorLoggerProvider = playerErrorLoggerProvider;
  }

  @Override
  public SleepTimerManager get() {
    // The arguments are resolved left to right, player before logger. A new manager is built on
    // every call, and any sharing of the player or logger is left to their providers.
    return newInstance(mireLixPlayerProvider.get(), playerErrorLoggerProvider.get());
  }

  public static SleepTimerManager_Factory create(
      Provider<MireLixPlayer> mireLixPlayerProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider) {
    return new SleepTimerManager_Factory(mireLixPlayerProvider, playerErrorLoggerProvider);
  }

  /**
   * Bypasses the providers entirely, for example when a test wants to pass its own player and
   * logger.
   */
  public static SleepTimerManager newInstance(MireLixPlayer mireLixPlayer,
      PlayerErrorLogger playerErrorLogger) {
    return new SleepTimerManager(mireLixPlayer, playerErrorLogger);
  }
}
