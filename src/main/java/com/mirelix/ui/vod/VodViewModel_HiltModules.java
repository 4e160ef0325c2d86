package com.mirelix.ui.vod;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VodViewModel_HiltModules {
  private VodViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts VodViewModel into the ViewModel map under its class key. The lazy key means the class
     * is not loaded until its key is needed.
     */
    @Binds
    @IntoMap
    @LazyClassKey(VodViewModel.class)
    public abstract ViewModel binds(VodViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks VodViewModel's key as present. The value true is only a presence flag.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VodViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
