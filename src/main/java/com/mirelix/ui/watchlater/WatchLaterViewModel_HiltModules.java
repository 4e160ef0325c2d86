/*
 * Registers WatchLaterViewModel with Hilt's view-model lookup. BindsModule puts the instance into
 * a ViewModel map under its class key. KeyModule adds that same key, with the value true, to the
 * key set held in ActivityRetainedComponent.
 */
package com.mirelix.ui.watchlater;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(topLevelClass = WatchLaterViewModel.class)
public final class WatchLaterViewModel_HiltModules {
  private WatchLaterViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WatchLaterViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WatchLaterViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true carries no data of its own. The entry's key, placed in the
     * HiltViewModelMap.KeySet, is what marks WatchLaterViewModel as a Hilt view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WatchLaterViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
