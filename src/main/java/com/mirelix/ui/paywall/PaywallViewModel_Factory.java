/*
 * Creates PaywallViewModel instances from providers for the account repository, analytics tracker,
 * API and a Context. get() resolves each provider once and forwards the values to newInstance(),
 * which calls the constructor. The factory can be built through its constructor or the static
 * create(). It keeps only its final provider fields between calls.
 */
package com.mirelix.ui.paywall;

import android.content.Context;

import com.mirelix.data.api.MireLixApi;
import com.mirelix.data.repository.AccountRepository;
import com.mirelix.data.repository.AnalyticsTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaywallViewModel_Factory implements Factory<PaywallViewModel> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<MireLixApi> apiProvider;

  /**
   * Passed to the view model as appContext; which Context it actually is depends on how the
   * provider is bound.
   */
  private final Provider<Context> appContextProvider;

  public PaywallViewModel_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<MireLixApi> apiProvider,
      Provider<Context> appContextProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.apiProvider = apiProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PaywallViewModel get() {
    // Order here is account repository, analytics, API, then context, which differs from the
    // context-first order of the onboarding factory; it must follow the PaywallViewModel
    // constructor.
    return newInstance(accountRepositoryProvider.get(), analyticsProvider.get(), apiProvider.get(), appContextProvider.get());
  }

  /**
   * Forwards the providers unchanged; a null provider is not rejected here and fails only when
   * get() calls it.
   */
  public static PaywallViewModel_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<MireLixApi> apiProvider,
      Provider<Context> appContextProvider) {
    return new PaywallViewModel_Factory(accountRepositoryProvider, analyticsProvider, apiProvider, appContextProvider);
  }

  public static PaywallViewModel newInstance(AccountRepository accountRepository,
      AnalyticsTracker analytics, MireLixApi api, Context appContext) {
    return new PaywallViewModel(accountRepository, analytics, api, appContext);
  }
}
