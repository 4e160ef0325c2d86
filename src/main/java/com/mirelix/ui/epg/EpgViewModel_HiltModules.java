/*
 * Registers EpgViewModel with Hilt through two Dagger modules. KeyModule, in the activity-retained
 * component, lists the class among the known view-model keys. BindsModule, in the view-model
 * component, maps that key to the constructor-injected EpgViewModel typed as ViewModel, which is
 * how a Hilt view-model lookup finds it.
 */
package com.mirelix.ui.epg;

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

@OriginatingElement(topLevelClass = EpgViewModel.class)
public final class EpgViewModel_HiltModules {
  private EpgViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EpgViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true is a placeholder; the class key carries the meaning.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binding by abstract method means no factory code here; Dagger reuses the EpgViewModel
     * constructor binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(EpgViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EpgViewModel vm);
  }
}
