package com.mirelix.ui.profiles;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileSwitcherViewModel_HiltModules {
  private ProfileSwitcherViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds an entry whose value is always true, keyed lazily by ProfileSwitcherViewModel.class, so
     * the class is not loaded until looked up.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ProfileSwitcherViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileSwitcherViewModel.class)
    public abstract ViewModel binds(ProfileSwitcherViewModel vm);
  }
}
