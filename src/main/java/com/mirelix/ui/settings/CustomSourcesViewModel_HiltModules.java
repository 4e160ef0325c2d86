/*
 * Registers CustomSourcesViewModel with Hilt's view-model lookup in two halves. BindsModule,
 * installed in ViewModelComponent, maps the class key to the view model that Dagger builds.
 * KeyModule, installed in ActivityRetainedComponent, records the same class key in a key set with
 * the value true. Both halves must use the same LazyClassKey so the key and the binding line up.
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

@OriginatingElement(topLevelClass = CustomSourcesViewModel.class)
public final class CustomSourcesViewModel_HiltModules {
  /**
   * The private constructor keeps this holder of the two nested modules from being instantiated.
   */
  private CustomSourcesViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds adds no code of its own and only exposes the injected view model as a ViewModel map
     * entry.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CustomSourcesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CustomSourcesViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CustomSourcesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
