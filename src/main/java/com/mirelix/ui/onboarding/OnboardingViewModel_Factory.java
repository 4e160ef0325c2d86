/*
 * Creates OnboardingViewModel instances from four providers: a Context, the profile and channel
 * repositories, and the API. The constructor or create() stores the providers. get() resolves them
 * and hands the values to newInstance(), which invokes the view model constructor, so the provider
 * path and direct construction share one constructor call. No state is kept between calls apart
 * from the final provider fields.
 */
package com.mirelix.ui.onboarding;

import android.content.Context;

import com.mirelix.data.api.MireLixApi;
import com.mirelix.data.repository.ChannelRepository;
import com.mirelix.data.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<MireLixApi> apiProvider;

  /**
   * Stores the providers without calling any of them, so no dependency, including the Context, is
   * resolved until get() runs.
   */
  public OnboardingViewModel_Factory(Provider<Context> contextProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ChannelRepository> channelRepositoryProvider, Provider<MireLixApi> apiProvider) {
    this.contextProvider = contextProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // The order must stay context, profiles, channels, api to match the OnboardingViewModel
    // constructor. Each provider is called once per get().
    return newInstance(contextProvider.get(), profileRepositoryProvider.get(), channelRepositoryProvider.get(), apiProvider.get());
  }

  /**
   * Static counterpart of the constructor; it performs no null checks, so a null provider surfaces
   * only as a NullPointerException inside get().
   */
  public static OnboardingViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ChannelRepository> channelRepositoryProvider, Provider<MireLixApi> apiProvider) {
    return new OnboardingViewModel_Factory(contextProvider, profileRepositoryProvider, channelRepositoryProvider, apiProvider);
  }

  /**
   * Builds the view model directly, for callers that already hold the context, both
   * repositories and the API.
   */
  public static OnboardingViewModel newInstance(Context context,
      ProfileRepository profileRepository, ChannelRepository channelRepository, MireLixApi api) {
    return new OnboardingViewModel(context, profileRepository, channelRepository, api);
  }
}
