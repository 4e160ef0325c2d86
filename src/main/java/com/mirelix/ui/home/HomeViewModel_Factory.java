/*
 * Builds HomeViewModel instances by holding one Provider per constructor argument and pulling a
 * value from each whenever get() runs. create() wraps six providers in a factory, get() resolves
 * them and passes the results to newInstance(), and newInstance() calls the constructor, so every
 * construction path ends in the same call. The factory keeps no state beyond its final provider
 * fields. Whether get() yields shared or fresh dependencies depends on how each Provider is bound.
 */
package com.mirelix.ui.home;

import android.content.SharedPreferences;

import com.mirelix.data.repository.AnalyticsTracker;
import com.mirelix.data.repository.ChannelRepository;
import com.mirelix.data.repository.ProfileRepository;
import com.mirelix.data.repository.WatchHistoryRepository;
import com.mirelix.geo.GeoDetector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<WatchHistoryRepository> watchHistoryRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<GeoDetector> geoDetectorProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  /**
   * Only stores the providers; nothing is resolved until get() runs, so a dependency that is
   * costly to build is not created at graph setup.
   */
  public HomeViewModel_Factory(Provider<ChannelRepository> channelRepositoryProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SharedPreferences> prefsProvider, Provider<GeoDetector> geoDetectorProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.geoDetectorProvider = geoDetectorProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public HomeViewModel get() {
    // Each of the six providers is called exactly once per get(), in constructor order: channels,
    // watch history, profiles, preferences, geo detector, analytics. An unscoped provider
    // therefore hands each new view model its own instance.
    return newInstance(channelRepositoryProvider.get(), watchHistoryRepositoryProvider.get(), profileRepositoryProvider.get(), prefsProvider.get(), geoDetectorProvider.get(), analyticsProvider.get());
  }

  /**
   * Static counterpart of the constructor with no checks, so a null provider is accepted here and
   * only fails with a NullPointerException when get() dereferences it.
   */
  public static HomeViewModel_Factory create(
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SharedPreferences> prefsProvider, Provider<GeoDetector> geoDetectorProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new HomeViewModel_Factory(channelRepositoryProvider, watchHistoryRepositoryProvider, profileRepositoryProvider, prefsProvider, geoDetectorProvider, analyticsProvider);
  }

  /**
   * Skips the providers entirely, so a caller that already holds concrete dependencies gets the
   * same construction that get() performs.
   */
  public static HomeViewModel newInstance(ChannelRepository channelRepository,
      WatchHistoryRepository watchHistoryRepository, ProfileRepository profileRepository,
      SharedPreferences prefs, GeoDetector geoDetector, AnalyticsTracker analytics) {
    return new HomeViewModel(channelRepository, watchHistoryRepository, profileRepository, prefs, geoDetector, analytics);
  }
}
