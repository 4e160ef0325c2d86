/*
 * Adds UpdateViewModel to Hilt's view-model lookup. BindsModule, in ViewModelComponent, binds the
 * injected instance under its class key. KeyModule, in ActivityRetainedComponent, puts the same
 * class key with the value true into the key set. Both LazyClassKey annotations must name
 * UpdateViewModel so the key and the binding match.
 */
package com.mirelix.ui.update;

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

@OriginatingElement(topLevelClass = UpdateViewModel.class)
public final class UpdateViewModel_HiltModules {
  /**
   * The private constructor keeps this outer class from being instantiated; it only holds the
   * modules.
   */
  private UpdateViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UpdateViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(UpdateViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is a fixed true, because only the key itself carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(UpdateViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
