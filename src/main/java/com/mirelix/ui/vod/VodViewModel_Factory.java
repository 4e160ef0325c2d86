/*
 * Builds a VodViewModel from three injected dependencies. The factory holds providers and resolves
 * them only when get() runs, so each call asks every provider again and returns a new view model.
 * newInstance skips the providers for callers that already hold the three objects.
 */
package com.mirelix.ui.vod;

import com.mirelix.data.api.MireLixApi;
import com.mirelix.data.repository.ProfileRepository;
import com.mirelix.player.MireLixPlayer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodViewModel_Factory implements Factory<VodViewModel> {
  private final Provider<MireLixApi> apiProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<MireLixPlayer> mireLixPlayerProvider;

  public VodViewModel_Factory(Provider<MireLixApi> apiProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<MireLixPlayer> mireLixPlayerProvider) {
    this.apiProvider = apiProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.mireLixPlayerProvider = mireLixPlayerProvider;
  }

  @Override
  public VodViewModel get() {
    // Providers are resolved in constructor-argument order: the API, then the profile repository,
    // then the player.
    return newInstance(apiProvider.get(), profileRepositoryProvider.get(), mireLixPlayerProvider.get());
  }

  public static VodViewModel_Factory create(Provider<MireLixApi> apiProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<MireLixPlayer> mireLixPlayerProvider) {
    return new VodViewModel_Factory(apiProvider, profileRepositoryProvider, mireLixPlayerProvider);
  }

  /**
   * Takes objects that are already resolved, so no provider lookup happens here.
   */
  public static VodViewModel newInstance(MireLixApi api, ProfileRepository profileRepository,
      MireLixPlayer mireLixPlayer) {
    return new VodViewModel(api, profileRepository, mireLixPlayer);
  }
}
