/*
 * Builds SearchViewModel from a ChannelRepository provider and a SharedPreferences provider. get()
 * resolves both on every call, the channel repository first, and returns a fresh view model, while
 * newInstance() takes values the caller already holds.
 */
package com.mirelix.ui.search;

import android.content.SharedPreferences;

import com.mirelix.data.repository.ChannelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<SharedPreferences> prefsProvider;

  /**
   * Only records the two providers and calls neither until get(), so a null passed here shows up
   * there as a NullPointerException.
   */
  public SearchViewModel_Factory(Provider<ChannelRepository> channelRepositoryProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SearchViewModel get() {
    return newInstance(channelRepositoryProvider.get(), prefsProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new SearchViewModel_Factory(channelRepositoryProvider, prefsProvider);
  }

  public static SearchViewModel newInstance(ChannelRepository channelRepository,
      SharedPreferences prefs) {
    return new SearchViewModel(channelRepository, prefs);
  }
}
