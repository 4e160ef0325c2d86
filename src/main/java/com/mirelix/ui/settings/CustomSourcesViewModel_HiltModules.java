package com.mirelix.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CustomSourcesViewModel_HiltModules {
  private CustomSourcesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds this view model to the ViewModel map; the class key here must stay identical to the one
     * KeyModule below registers.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CustomSourcesViewModel.class)
    public abstract ViewModel binds(CustomSourcesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CustomSourcesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
