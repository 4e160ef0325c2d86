/*
 * Registers VodViewModel with Hilt's view-model lookup in two parts. BindsModule puts the instance
 * into a map of ViewModel entries keyed by its class. KeyModule adds that same class key, with the
 * value true, to the key set in ActivityRetainedComponent.
 */
package com.mirelix.ui.vod;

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

@OriginatingElement(topLevelClass = VodViewModel.class)
public final class VodViewModel_HiltModules {
  private VodViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This module is installed in ViewModelComponent, so each view-model component gets its own
     * binding to a VodViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(VodViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VodViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VodViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
