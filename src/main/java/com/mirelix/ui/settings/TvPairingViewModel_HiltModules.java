package com.mirelix.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TvPairingViewModel_HiltModules {
  private TvPairingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds this view model to the ViewModel map; its class key has to stay the same as the one
     * KeyModule registers.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TvPairingViewModel.class)
    public abstract ViewModel binds(TvPairingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TvPairingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
