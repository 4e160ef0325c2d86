/*
 * Builds StreamUrlSelector around a ChannelDao: get() takes the DAO from its provider, and
 * newInstance passes it to the constructor.
 */
package com.mirelix.player;

import com.mirelix.data.db.dao.ChannelDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StreamUrlSelector_Factory implements Factory<StreamUrlSelector> {
  private final Provider<ChannelDao> channelDaoProvider;

  public StreamUrlSelector_Factory(Provider<ChannelDao> channelDaoProvider) {
    this.channelDaoProvider = channelDaoProvider;
  }

  @Override
  public StreamUrlSelector get() {
    // The DAO is requested at each call, so every selector gets whatever the ChannelDao binding
    // yields at that moment.
    return newInstance(channelDaoProvider.get());
  }

  public static StreamUrlSelector_Factory create(Provider<ChannelDao> channelDaoProvider) {
    return new StreamUrlSelector_Factory(channelDaoProvider);
  }

  public static StreamUrlSelector newInstance(ChannelDao channelDao) {
    return new StreamUrlSelector(channelDao);
  }
}
