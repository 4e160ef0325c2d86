/*
 * Creates PlayerErrorLogger from a SharedPreferences instance and an ErrorQueueDao: get() asks the
 * preferences provider, then the DAO provider, and passes both to newInstance, which calls the
 * constructor in that order.
 */
package com.mirelix.player;

import android.content.SharedPreferences;

import com.mirelix.data.db.dao.ErrorQueueDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerErrorLogger_Factory implements Factory<PlayerErrorLogger> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<ErrorQueueDao> errorQueueDaoProvider;

  public PlayerErrorLogger_Factory(Provider<SharedPreferences> prefsProvider,
      Provider<ErrorQueueDao> errorQueueDaoProvider) {
    this.prefsProvider = prefsProvider;
    this.errorQueueDaoProvider = errorQueueDaoProvider;
  }

  @Override
  public PlayerErrorLogger get() {
    // Both providers are queried on every call; AudioOnlyController_Factory and
    // LivePlaybackRecovery_Factory receive their logger through their own providers, so whether
    // they share one depends on its binding's scope.
    return newInstance(prefsProvider.get(), errorQueueDaoProvider.get());
  }

  public static PlayerErrorLogger_Factory create(Provider<SharedPreferences> prefsProvider,
      Provider<ErrorQueueDao> errorQueueDaoProvider) {
    return new PlayerErrorLogger_Factory(prefsProvider, errorQueueDaoProvider);
  }

  public static PlayerErrorLogger newInstance(SharedPreferences prefs,
      ErrorQueueDao errorQueueDao) {
    return new PlayerErrorLogger(prefs, errorQueueDao);
  }
}
