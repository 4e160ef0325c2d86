/*
 * Turns eighteen dependency providers into PlayerViewModel instances in one of two ways: get()
 * pulls one value from each stored provider and passes them to newInstance(), or a caller calls
 * newInstance() directly with values it already holds. create() and the constructor only record
 * the providers, so building the factory has no side effects. The factory keeps no other state, so
 * each get() is independent and no view model is kept between calls.
 */
package com.mirelix.ui.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirelix.data.api.MireLixApi;
import com.mirelix.data.repository.AccountRepository;
import com.mirelix.data.repository.AnalyticsTracker;
import com.mirelix.data.repository.ChannelRepository;
import com.mirelix.data.repository.ProfileRepository;
import com.mirelix.data.repository.RemoteCommandRepository;
import com.mirelix.data.repository.WatchHistoryRepository;
import com.mirelix.player.DemoTimer;
import com.mirelix.player.MireLixPlayer;
import com.mirelix.player.FallbackIntentHandler;
import com.mirelix.player.LivePlaybackRecovery;
import com.mirelix.player.PlaybackRouter;
import com.mirelix.player.PlayerErrorLogger;
import com.mirelix.player.StreamUrlSelector;
import com.mirelix.player.strategy.BangladeshHlsStrategy;
import com.mirelix.sleeptimer.SleepTimerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds PlayerViewModel from eighteen providers. It stores providers rather than resolved
 * objects, so nothing is looked up until get() runs. Whether two view models share a dependency
 * depends on that provider's own scope.
 */
public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * Each provider field is read only inside get(), once per call, so two get() calls invoke every
   * provider twice, thirty-six provider calls in all.
   */
  private final Provider<MireLixPlayer> mireLixPlayerProvider;

  private final Provider<StreamUrlSelector> streamUrlSelectorProvider;

  private final Provider<PlaybackRouter> playbackRouterProvider;

  private final Provider<LivePlaybackRecovery> livePlaybackRecoveryProvider;

  private final Provider<FallbackIntentHandler> fallbackIntentHandlerProvider;

  private final Provider<PlayerErrorLogger> playerErrorLoggerProvider;

  private final Provider<SleepTimerManager> sleepTimerManagerProvider;

  private final Provider<WatchHistoryRepository> watchHistoryRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<RemoteCommandRepository> remoteCommandRepositoryProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<DemoTimer> demoTimerProvider;

  private final Provider<MireLixApi> apiProvider;

  /**
   * The SharedPreferences given to the view model is whatever this provider returns; the factory
   * chooses no file or mode itself.
   */
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<BangladeshHlsStrategy> bangladeshHlsStrategyProvider;

  /**
   * Typed as plain Context, so nothing here checks what kind of Context arrives; the factory
   * passes on whichever one the provider returns.
   */
  private final Provider<Context> appContextProvider;

  /**
   * Adding or removing a dependency means changing five matching places: the field, the
   * constructor, create(), newInstance() and the argument list in get(). Keep every list in the
   * same order so the provider calls still run in parameter order.
   */
  private final Provider<ChannelRepository> channelRepositoryProvider;

  /**
   * Stores each provider as given, without calling it or checking it for null. A null provider is
   * only noticed when get() dereferences it and throws NullPointerException, after the providers
   * before it in the argument list have already been called.
   */
  public PlayerViewModel_Factory(Provider<MireLixPlayer> mireLixPlayerProvider,
      Provider<StreamUrlSelector> streamUrlSelectorProvider,
      Provider<PlaybackRouter> playbackRouterProvider,
      Provider<LivePlaybackRecovery> livePlaybackRecoveryProvider,
      Provider<FallbackIntentHandler> fallbackIntentHandlerProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider,
      Provider<SleepTimerManager> sleepTimerManagerProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<RemoteCommandRepository> remoteCommandRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<DemoTimer> demoTimerProvider,
      Provider<MireLixApi> apiProvider, Provider<SharedPreferences> prefsProvider,
      Provider<BangladeshHlsStrategy> bangladeshHlsStrategyProvider,
      Provider<Context> appContextProvider,
      Provider<ChannelRepository> channelRepositoryProvider) {
    this.mireLixPlayerProvider = mireLixPlayerProvider;
    this.streamUrlSelectorProvider = streamUrlSelectorProvider;
    this.playbackRouterProvider = playbackRouterProvider;
    this.livePlaybackRecoveryProvider = livePlaybackRecoveryProvider;
    this.fallbackIntentHandlerProvider = fallbackIntentHandlerProvider;
    this.playerErrorLoggerProvider = playerErrorLoggerProvider;
    this.sleepTimerManagerProvider = sleepTimerManagerProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.remoteCommandRepositoryProvider = remoteCommandRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.demoTimerProvider = demoTimerProvider;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.bangladeshHlsStrategyProvider = bangladeshHlsStrategyProvider;
    this.appContextProvider = appContextProvider;
    this.channelRepositoryProvider = channelRepositoryProvider;
  }

  /**
   * The factory never returns a cached instance, so any reuse of a view model across configuration
   * changes has to come from the store that calls this factory.
   */
  @Override
  public PlayerViewModel get() {
    // Every call resolves all eighteen providers and builds a new view model. Java evaluates
    // arguments left to right, so providers are asked in parameter order. If one throws, the later
    // ones are never called and no instance is built.
    return newInstance(mireLixPlayerProvider.get(), streamUrlSelectorProvider.get(), playbackRouterProvider.get(), livePlaybackRecoveryProvider.get(), fallbackIntentHandlerProvider.get(), playerErrorLoggerProvider.get(), sleepTimerManagerProvider.get(), watchHistoryRepositoryProvider.get(), profileRepositoryProvider.get(), remoteCommandRepositoryProvider.get(), accountRepositoryProvider.get(), analyticsProvider.get(), demoTimerProvider.get(), apiProvider.get(), prefsProvider.get(), bangladeshHlsStrategyProvider.get(), appContextProvider.get(), channelRepositoryProvider.get());
  }

  /**
   * Only forwards to the constructor, so every call yields a separate factory object; a caller
   * that wants one shared factory must keep the returned reference itself.
   */
  public static PlayerViewModel_Factory create(Provider<MireLixPlayer> mireLixPlayerProvider,
      Provider<StreamUrlSelector> streamUrlSelectorProvider,
      Provider<PlaybackRouter> playbackRouterProvider,
      Provider<LivePlaybackRecovery> livePlaybackRecoveryProvider,
      Provider<FallbackIntentHandler> fallbackIntentHandlerProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider,
      Provider<SleepTimerManager> sleepTimerManagerProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<RemoteCommandRepository> remoteCommandRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<DemoTimer> demoTimerProvider,
      Provider<MireLixApi> apiProvider, Provider<SharedPreferences> prefsProvider,
      Provider<BangladeshHlsStrategy> bangladeshHlsStrategyProvider,
      Provider<Context> appContextProvider,
      Provider<ChannelRepository> channelRepositoryProvider) {
    return new PlayerViewModel_Factory(mireLixPlayerProvider, streamUrlSelectorProvider, playbackRouterProvider, livePlaybackRecoveryProvider, fallbackIntentHandlerProvider, playerErrorLoggerProvider, sleepTimerManagerProvider, watchHistoryRepositoryProvider, profileRepositoryProvider, remoteCommandRepositoryProvider, accountRepositoryProvider, analyticsProvider, demoTimerProvider, apiProvider, prefsProvider, bangladeshHlsStrategyProvider, appContextProvider, channelRepositoryProvider);
  }

  /**
   * Builds the view model from values the caller already holds, with no provider involved. It does
   * not check the arguments for null and passes each one to the PlayerViewModel constructor
   * unchanged, in the order it arrives.
   */
  public static PlayerViewModel newInstance(MireLixPlayer mireLixPlayer,
      StreamUrlSelector streamUrlSelector, PlaybackRouter playbackRouter,
      LivePlaybackRecovery livePlaybackRecovery, FallbackIntentHandler fallbackIntentHandler,
      PlayerErrorLogger playerErrorLogger, SleepTimerManager sleepTimerManager,
      WatchHistoryRepository watchHistoryRepository, ProfileRepository profileRepository,
      RemoteCommandRepository remoteCommandRepository, AccountRepository accountRepository,
      AnalyticsTracker analytics, DemoTimer demoTimer, MireLixApi api, SharedPreferences prefs,
      BangladeshHlsStrategy bangladeshHlsStrategy, Context appContext,
      ChannelRepository channelRepository) {
    return new PlayerViewModel(mireLixPlayer, streamUrlSelector, playbackRouter, livePlaybackRecovery, fallbackIntentHandler, playerErrorLogger, sleepTimerManager, watchHistoryRepository, profileRepository, remoteCommandRepository, accountRepository, analytics, demoTimer, api, prefs, bangladeshHlsStrategy, appContext, channelRepository);
  }
}
