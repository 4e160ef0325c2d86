/*
 * Registers PaywallViewModel for view model lookup through two modules keyed by the same lazy
 * class key. KeyModule, in the activity-retained component, adds the key to a key set.
 * BindsModule, in the view model component, maps that key to the PaywallViewModel instance as a
 * ViewModel. Both halves are required for the view model to be resolved.
 */
package com.mirelix.ui.paywall;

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

@OriginatingElement(topLevelClass = PaywallViewModel.class)
public final class PaywallViewModel_HiltModules {
  private PaywallViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PaywallViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The returned value is a marker; only the key it is stored under is used.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PaywallViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PaywallViewModel vm);
  }
}
