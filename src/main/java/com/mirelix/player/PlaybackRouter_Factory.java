/*
 * Supplies PlaybackRouter with a list of PlaybackStrategy objects: get() fetches the list from its
 * provider, and newInstance passes it to the constructor.
 */
package com.mirelix.player;

import com.mirelix.player.strategy.PlaybackStrategy;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

public final class PlaybackRouter_Factory implements Factory<PlaybackRouter> {
  /**
   * The whole list comes from one provider, so which strategies appear, and in what order, is
   * decided by that binding.
   */
  private final Provider<List<PlaybackStrategy>> strategiesProvider;

  public PlaybackRouter_Factory(Provider<List<PlaybackStrategy>> strategiesProvider) {
    this.strategiesProvider = strategiesProvider;
  }

  @Override
  public PlaybackRouter get() {
    return newInstance(strategiesProvider.get());
  }

  public static PlaybackRouter_Factory create(Provider<List<PlaybackStrategy>> strategiesProvider) {
    return new PlaybackRouter_Factory(strategiesProvider);
  }

  public static PlaybackRouter newInstance(List<PlaybackStrategy> strategies) {
    return new PlaybackRouter(strategies);
  }
}
