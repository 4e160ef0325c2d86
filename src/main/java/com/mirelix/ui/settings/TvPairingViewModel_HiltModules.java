/*
 * Registers TvPairingViewModel with Hilt's view-model lookup. BindsModule, installed in
 * ViewModelComponent, maps the class key to the injected instance. KeyModule, installed in
 * ActivityRetainedComponent, adds the same key with the value true to the key set. The
 * LazyClassKey on both methods must name the same class for the two entries to correspond.
 */
package com.mirelix.ui.settings;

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

@OriginatingElement(topLevelClass = TvPairingViewModel.class)
public final class TvPairingViewModel_HiltModules {
  /**
   * Private constructor: the class is only a namespace for the nested modules.
   */
  private TvPairingViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TvPairingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TvPairingViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key's presence in the set matters, so the method always returns true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TvPairingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
