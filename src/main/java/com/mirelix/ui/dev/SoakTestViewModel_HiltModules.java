package com.mirelix.ui.dev;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SoakTestViewModel_HiltModules {
  private SoakTestViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true; the entry only records that SoakTestViewModel is present under its class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SoakTestViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Shares KeyModule's key; the two maps must stay in step.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SoakTestViewModel.class)
    public abstract ViewModel binds(SoakTestViewModel vm);
  }
}
