package com.mirelix.ui.watchlater;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WatchLaterViewModel_HiltModules {
  private WatchLaterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers WatchLaterViewModel in the ViewModel map. The lazy class key avoids loading the
     * class until its key is needed.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WatchLaterViewModel.class)
    public abstract ViewModel binds(WatchLaterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Presence flag for the same key; true is the only value ever provided.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WatchLaterViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
