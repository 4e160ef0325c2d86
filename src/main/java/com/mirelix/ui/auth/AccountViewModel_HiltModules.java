/*
 * Registers AccountViewModel with Hilt's view-model support through two Dagger modules. KeyModule,
 * installed in the activity-retained component, adds the class to the key set of known view
 * models. BindsModule, installed in the view-model component, maps the same class key to the
 * injected AccountViewModel as a ViewModel.
 */
package com.mirelix.ui.auth;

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

@OriginatingElement(topLevelClass = AccountViewModel.class)
public final class AccountViewModel_HiltModules {
  private AccountViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccountViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean carries no information; the map key alone marks AccountViewModel as
      // injectable.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Uses binds, not provides, so Dagger builds the view model through its own injectable
     * constructor and only upcasts it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AccountViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AccountViewModel vm);
  }
}
