/*
 * Adds ProfileSwitcherViewModel to the two maps Hilt consults when a view model is requested.
 * KeyModule puts a class key in the activity-retained component's key set, and BindsModule maps
 * the same key to the instance in the view model component.
 */
package com.mirelix.ui.profiles;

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

@OriginatingElement(topLevelClass = ProfileSwitcherViewModel.class)
public final class ProfileSwitcherViewModel_HiltModules {
  /**
   * This private constructor keeps the class from being created; it only groups the two nested
   * modules.
   */
  private ProfileSwitcherViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileSwitcherViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract method has no body; it exposes the existing ProfileSwitcherViewModel binding as
     * a ViewModel entry in the map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProfileSwitcherViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProfileSwitcherViewModel vm);
  }
}
