/*
 * Hooks ParentalControlsViewModel into Hilt's view-model map. BindsModule, in ViewModelComponent,
 * maps its class key to the injected instance. KeyModule, in ActivityRetainedComponent,
 * contributes the same class key with the value true to the key set. Keeping both LazyClassKey
 * values identical lets the key entry and the binding be matched.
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

@OriginatingElement(topLevelClass = ParentalControlsViewModel.class)
public final class ParentalControlsViewModel_HiltModules {
  /**
   * The private constructor means the outer class is only a container for the two modules.
   */
  private ParentalControlsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This abstract method has no body; the Binds annotation turns its parameter into the map
     * value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ParentalControlsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ParentalControlsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ParentalControlsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
