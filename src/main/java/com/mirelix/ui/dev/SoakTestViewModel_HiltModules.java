/*
 * Makes SoakTestViewModel available to Hilt's view-model lookup through two Dagger modules.
 * KeyModule puts the class key, with a dummy value, into the activity-retained component.
 * BindsModule, in the view-model component, maps that same key to the injected instance typed as
 * ViewModel.
 */
package com.mirelix.ui.dev;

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

@OriginatingElement(topLevelClass = SoakTestViewModel.class)
public final class SoakTestViewModel_HiltModules {
  private SoakTestViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SoakTestViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key matters; true is a placeholder value for the key-set map entry.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Both modules must use the same class key, or the view model is declared but cannot be
     * resolved, or resolved but not declared.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SoakTestViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SoakTestViewModel vm);
  }
}
