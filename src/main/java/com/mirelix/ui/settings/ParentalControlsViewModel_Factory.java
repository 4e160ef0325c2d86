/*
 * Builds ParentalControlsViewModel objects for Dagger from two providers, one for
 * ChannelRepository and one for SharedPreferences. On each get call both providers are queried,
 * and the results go to newInstance in constructor order, so every call creates a new view model.
 */
package com.mirelix.ui.settings;

import android.content.SharedPreferences;

import com.mirelix.data.repository.ChannelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ParentalControlsViewModel_Factory implements Factory<ParentalControlsViewModel> {
  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public ParentalControlsViewModel_Factory(Provider<ChannelRepository> channelRepositoryProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ParentalControlsViewModel get() {
    // The channel repository is fetched before the prefs. Both are passed in the order the
    // constructor declares them.
    return newInstance(channelRepositoryProvider.get(), prefsProvider.get());
  }

  public static ParentalControlsViewModel_Factory create(
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new ParentalControlsViewModel_Factory(channelRepositoryProvider, prefsProvider);
  }

  // Takes already resolved dependencies, so a view model can be built without any providers.
  public static ParentalControlsViewModel newInstance(ChannelRepository channelRepository,
      SharedPreferences prefs) {
    return new ParentalControlsViewModel(channelRepository, prefs);
  }
}
