/*
 * Produces SoakTestViewModel objects for Dagger from a ChannelDao and a PlaybackRouter. The
 * constructor stores both providers. get resolves them on every call and forwards them to
 * newInstance, so each request yields a new view model that shares whatever instances the
 * providers return.
 */
package com.mirelix.ui.dev;

import com.mirelix.data.db.dao.ChannelDao;
import com.mirelix.player.PlaybackRouter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoakTestViewModel_Factory implements Factory<SoakTestViewModel> {
  private final Provider<ChannelDao> channelDaoProvider;

  private final Provider<PlaybackRouter> playbackRouterProvider;

  public SoakTestViewModel_Factory(Provider<ChannelDao> channelDaoProvider,
      Provider<PlaybackRouter> playbackRouterProvider) {
    this.channelDaoProvider = channelDaoProvider;
    this.playbackRouterProvider = playbackRouterProvider;
  }

  @Override
  public SoakTestViewModel get() {
    // The DAO is resolved before the router, so any error or side effect of the DAO provider
    // surfaces first.
    return newInstance(channelDaoProvider.get(), playbackRouterProvider.get());
  }

  public static SoakTestViewModel_Factory create(Provider<ChannelDao> channelDaoProvider,
      Provider<PlaybackRouter> playbackRouterProvider) {
    return new SoakTestViewModel_Factory(channelDaoProvider, playbackRouterProvider);
  }

  /**
   * A static entry point that builds the view model from ready dependencies without going through
   * providers.
   */
  public static SoakTestViewModel newInstance(ChannelDao channelDao,
      PlaybackRouter playbackRouter) {
    return new SoakTestViewModel(channelDao, playbackRouter);
  }
}
