package com.mirelix.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ParentalControlsViewModel_HiltModules {
  private ParentalControlsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts this view model into the ViewModel map; the class key must be the same one KeyModule
     * below supplies.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ParentalControlsViewModel.class)
    public abstract ViewModel binds(ParentalControlsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ParentalControlsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
