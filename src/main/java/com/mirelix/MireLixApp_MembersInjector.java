/*
 * Fills the six dependency fields of a MireLixApp from Dagger Providers. The constructor, or the
 * static create factory, stores one Provider per field. injectMembers then calls get() on each
 * Provider in a fixed order and hands the result to the matching static setter. The setters can
 * also be called alone.
 */
package com.mirelix;

import com.mirelix.crash.CrashRecoveryManager;
import com.mirelix.data.repository.RemoteCommandRepository;
import com.mirelix.player.MireLixPlayer;
import com.mirelix.player.LivePlaybackRecovery;
import com.mirelix.player.PlayerErrorLogger;
import com.mirelix.sleeptimer.SleepTimerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "cast",
    "deprecation",
})
public final class MireLixApp_MembersInjector implements MembersInjector<MireLixApp> {
  // Each field holds a Provider rather than a value, so get() runs only when injectMembers runs.
  // Whether repeated calls return the same object depends on how the Provider is bound.
  private final Provider<CrashRecoveryManager> crashRecoveryManagerProvider;

  private final Provider<RemoteCommandRepository> remoteCommandRepositoryProvider;

  private final Provider<MireLixPlayer> mireLixPlayerProvider;

  private final Provider<LivePlaybackRecovery> livePlaybackRecoveryProvider;

  private final Provider<PlayerErrorLogger> playerErrorLoggerProvider;

  private final Provider<SleepTimerManager> sleepTimerManagerProvider;

  // The parameter order here must match the order create passes its arguments. Swapping two
  // providers of different types would not compile, but any new field must be added to both
  // places.
  public MireLixApp_MembersInjector(Provider<CrashRecoveryManager> crashRecoveryManagerProvider,
      Provider<RemoteCommandRepository> remoteCommandRepositoryProvider,
      Provider<MireLixPlayer> mireLixPlayerProvider,
      Provider<LivePlaybackRecovery> livePlaybackRecoveryProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider,
      Provider<SleepTimerManager> sleepTimerManagerProvider) {
    this.crashRecoveryManagerProvider = crashRecoveryManagerProvider;
    this.remoteCommandRepositoryProvider = remoteCommandRepositoryProvider;
    this.mireLixPlayerProvider = mireLixPlayerProvider;
    this.livePlaybackRecoveryProvider = livePlaybackRecoveryProvider;
    this.playerErrorLoggerProvider = playerErrorLoggerProvider;
    this.sleepTimerManagerProvider = sleepTimerManagerProvider;
  }

  // Does the same work as the constructor and keeps the same parameter order.
  public static MembersInjector<MireLixApp> create(
      Provider<CrashRecoveryManager> crashRecoveryManagerProvider,
      Provider<RemoteCommandRepository> remoteCommandRepositoryProvider,
      Provider<MireLixPlayer> mireLixPlayerProvider,
      Provider<LivePlaybackRecovery> livePlaybackRecoveryProvider,
      Provider<PlayerErrorLogger> playerErrorLoggerProvider,
      Provider<SleepTimerManager> sleepTimerManagerProvider) {
    return new MireLixApp_MembersInjector(crashRecoveryManagerProvider, remoteCommandRepositoryProvider, mireLixPlayerProvider, livePlaybackRecoveryProvider, playerErrorLoggerProvider, sleepTimerManagerProvider);
  }

  @Override
  public void injectMembers(MireLixApp instance) {
    // Each get() runs before its setter touches the instance, so a null instance fails only at the
    // first assignment, after the first Provider has already run. Calling injectMembers again
    // replaces all six fields.
    injectCrashRecoveryManager(instance, crashRecoveryManagerProvider.get());
    injectRemoteCommandRepository(instance, remoteCommandRepositoryProvider.get());
    injectMireLixPlayer(instance, mireLixPlayerProvider.get());
    injectLivePlaybackRecovery(instance, livePlaybackRecoveryProvider.get());
    injectPlayerErrorLogger(instance, playerErrorLoggerProvider.get());
    injectSleepTimerManager(instance, sleepTimerManagerProvider.get());
  }

  // These setters write the fields directly, so MireLixApp's injected fields must stay non-private
  // and visible from this package. They can also be called alone with a ready value, without any
  // Provider.
  public static void injectCrashRecoveryManager(MireLixApp instance,
      CrashRecoveryManager crashRecoveryManager) {
    instance.crashRecoveryManager = crashRecoveryManager;
  }

  public static void injectRemoteCommandRepository(MireLixApp instance,
      RemoteCommandRepository remoteCommandRepository) {
    instance.remoteCommandRepository = remoteCommandRepository;
  }

  public static void injectMireLixPlayer(MireLixApp instance, MireLixPlayer mireLixPlayer) {
    // The value is stored as given, with no null check, and it replaces any earlier value.
    instance.mireLixPlayer = mireLixPlayer;
  }

  public static void injectLivePlaybackRecovery(MireLixApp instance,
      LivePlaybackRecovery livePlaybackRecovery) {
    instance.livePlaybackRecovery = livePlaybackRecovery;
  }

  public static void injectPlayerErrorLogger(MireLixApp instance,
      PlayerErrorLogger playerErrorLogger) {
    instance.playerErrorLogger = playerErrorLogger;
  }

  public static void injectSleepTimerManager(MireLixApp instance,
      SleepTimerManager sleepTimerManager) {
    // This is the last field in injectMembers' order.
    instance.sleepTimerManager = sleepTimerManager;
  }
}
