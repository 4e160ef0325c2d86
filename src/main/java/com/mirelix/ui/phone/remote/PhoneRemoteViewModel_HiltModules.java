package com.mirelix.ui.phone.remote;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Contributes PhoneRemoteViewModel's class key and a ViewModel binding through two modules. Unlike
 * the other view model modules shown, these carry no installation annotation or view model map
 * qualifier. Their bindings therefore land in whichever component includes them, in the plain
 * class-keyed maps.
 */
public final class PhoneRemoteViewModel_HiltModules {
  private PhoneRemoteViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PhoneRemoteViewModel.class)
    public static boolean provide() {
      // Marker value; only the key's presence in the map is used.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PhoneRemoteViewModel.class)
    public abstract ViewModel binds(PhoneRemoteViewModel vm);
  }
}
