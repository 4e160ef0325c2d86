/*
 * Builds AccountViewModel instances for Dagger from an AccountRepository and a SharedPreferences.
 * The constructor stores the two providers. Each get call resolves them fresh and passes them to
 * newInstance, which does the actual construction.
 */
package com.mirelix.ui.auth;

import android.content.SharedPreferences;

import com.mirelix.data.repository.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * The prefs provider's binding determines which SharedPreferences file the view model reads and
   * writes.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public AccountViewModel_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AccountViewModel get() {
    // A new view model is created per call; keeping one alive across configuration changes is left
    // to the ViewModel machinery above this factory.
    return newInstance(accountRepositoryProvider.get(), prefsProvider.get());
  }

  public static AccountViewModel_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new AccountViewModel_Factory(accountRepositoryProvider, prefsProvider);
  }

  public static AccountViewModel newInstance(AccountRepository accountRepository,
      SharedPreferences prefs) {
    return new AccountViewModel(accountRepository, prefs);
  }
}
