package com.mirelix.ui.paywall;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PaywallViewModel_HiltModules {
  private PaywallViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PaywallViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers PaywallViewModel under its own class key, typed as plain ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PaywallViewModel.class)
    public abstract ViewModel binds(PaywallViewModel vm);
  }
}
