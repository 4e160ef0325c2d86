/*
 * Builds UpdateViewModel objects for Dagger. Each get call obtains an UpdateChecker from
 * updateCheckerProvider and passes it to newInstance, which calls the constructor, so every call
 * returns a fresh view model.
 */
package com.mirelix.ui.update;

import com.mirelix.update.UpdateChecker;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<UpdateChecker> updateCheckerProvider;

  public UpdateViewModel_Factory(Provider<UpdateChecker> updateCheckerProvider) {
    this.updateCheckerProvider = updateCheckerProvider;
  }

  @Override
  public UpdateViewModel get() {
    return newInstance(updateCheckerProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<UpdateChecker> updateCheckerProvider) {
    return new UpdateViewModel_Factory(updateCheckerProvider);
  }

  // newInstance can be used directly whenever an UpdateChecker is already at hand, without a
  // provider.
  public static UpdateViewModel newInstance(UpdateChecker updateChecker) {
    return new UpdateViewModel(updateChecker);
  }
}
