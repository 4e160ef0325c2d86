/*
 * Builds ProfileSwitcherViewModel from a single ProfileRepository provider. The provider is looked
 * up only when get() runs, once per call, so every call returns a new view model.
 */
package com.mirelix.ui.profiles;

import com.mirelix.data.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileSwitcherViewModel_Factory implements Factory<ProfileSwitcherViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  public ProfileSwitcherViewModel_Factory(
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public ProfileSwitcherViewModel get() {
    return newInstance(profileRepositoryProvider.get());
  }

  public static ProfileSwitcherViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new ProfileSwitcherViewModel_Factory(profileRepositoryProvider);
  }

  /**
   * Skips the provider and passes the given repository straight to the constructor, without
   * checking it for null.
   */
  public static ProfileSwitcherViewModel newInstance(ProfileRepository profileRepository) {
    return new ProfileSwitcherViewModel(profileRepository);
  }
}
