/*
 * Drives a TV-style live channel player: a channel number is resolved to a ChannelEntity,
 * PlaybackRouter picks a playback action, and that action runs as HLS in the shared ExoPlayer, as
 * an embed URL for a WebView, or as an external YouTube intent. While HLS loads, a timeout job and
 * the LivePlaybackRecovery state stream decide when to ask PlaybackRouter.nextFallback for the
 * next strategy, and activeStrategyName and activeChannelId record which attempt is current.
 * Remote commands, D-pad keys and typed digits all end in the same loadChannel path, and
 * StateFlows expose channel, loading, overlay, favourite, programme and unavailable state to the
 * UI. When CommercialAccessPolicy says the demo timer applies, its expiry stops playback and emits
 * demoExpired, and each ended channel session is logged to the error logger and, with an active
 * profile, to watch history.
 */
package com.mirelix.ui.player

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.mirelix.commercial.CommercialAccessPolicy
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.AddFavouriteRequest
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.repository.AccountRepository
import com.mirelix.data.repository.AnalyticsTracker
import com.mirelix.data.repository.ChannelRepository
import com.mirelix.data.repository.ProfileRepository
import com.mirelix.data.repository.RemoteCommandRepository
import com.mirelix.data.repository.WatchHistoryRepository
import com.mirelix.player.DemoTimer
import com.mirelix.player.MireLixPlayer
import com.mirelix.player.FallbackIntentHandler
import com.mirelix.player.LivePlaybackRecovery
import com.mirelix.player.PlaybackRouter
import com.mirelix.player.PlayerErrorLogger
import com.mirelix.player.StreamUrlSelector
import com.mirelix.player.strategy.BangladeshHlsStrategy
import com.mirelix.player.strategy.PlaybackAction
import com.mirelix.sleeptimer.SleepTimerManager
import com.mirelix.ui.settings.RemoteCommand
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Most injected collaborators are used only through calls shown here; the ExoPlayer itself comes
 * from mireLixPlayer.getOrCreatePlayer, and mireLixPlayer.release in onCleared is the last call
 * made on it.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val mireLixPlayer: MireLixPlayer,
    private val streamUrlSelector: StreamUrlSelector,
    private val playbackRouter: PlaybackRouter,
    private val livePlaybackRecovery: LivePlaybackRecovery,
    private val fallbackIntentHandler: FallbackIntentHandler,
    private val playerErrorLogger: PlayerErrorLogger,
    private val sleepTimerManager: SleepTimerManager,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val profileRepository: ProfileRepository,
    private val remoteCommandRepository: RemoteCommandRepository,
    private val accountRepository: AccountRepository,
    private val analytics: AnalyticsTracker,
    private val demoTimer: DemoTimer,
    private val api: MireLixApi,
    private val prefs: SharedPreferences,
    private val bangladeshHlsStrategy: BangladeshHlsStrategy,
    @ApplicationContext private val appContext: Context,
    private val channelRepository: ChannelRepository
) : ViewModel() {

    companion object {
        private const val TAG = "PlayerViewModel"
        private const val KEY_OVERLAY_AUTO_HIDE = "overlay_auto_hide"
    }

    /**
     * Also the anchor for channelUp and channelDown, favourite and programme lookups and session
     * logging; it is set both for channels that play and for channels shown as unavailable.
     */
    private val _currentChannel = MutableStateFlow<ChannelEntity?>(null)
    val currentChannel: StateFlow<ChannelEntity?> = _currentChannel.asStateFlow()

    private val _isOverlayVisible = MutableStateFlow(false)
    val isOverlayVisible: StateFlow<Boolean> = _isOverlayVisible.asStateFlow()

    private val _channelNumberInput = MutableStateFlow("")
    val channelNumberInput: StateFlow<String> = _channelNumberInput.asStateFlow()

    private val _channelSwitchAnimation = MutableStateFlow<ChannelSwitchDirection?>(null)
    val channelSwitchAnimation: StateFlow<ChannelSwitchDirection?> = _channelSwitchAnimation.asStateFlow()

    private val _channelUnavailable = MutableStateFlow(false)
    val channelUnavailable: StateFlow<Boolean> = _channelUnavailable.asStateFlow()

    /**
     * True only after a YouTube intent was started; onResumeFromIntent turns it into the
     * unavailable screen when the user comes back.
     */
    private val _launchedViaIntent = MutableStateFlow(false)
    val launchedViaIntent: StateFlow<Boolean> = _launchedViaIntent.asStateFlow()

    /**
     * Non-null while the channel plays in a WebView; play, pause and the seek methods check it and
     * then only show the overlay instead of driving ExoPlayer.
     */
    private val _webViewUrl = MutableStateFlow<String?>(null)
    val webViewUrl: StateFlow<String?> = _webViewUrl.asStateFlow()

    // Exposed from LivePlaybackRecovery
    val recoveryState: StateFlow<LivePlaybackRecovery.RecoveryState> = livePlaybackRecovery.state
    val retryAttempt: StateFlow<Int> = livePlaybackRecovery.retryAttempt

    private val _isFavourite = MutableStateFlow(false)
    val isFavourite: StateFlow<Boolean> = _isFavourite.asStateFlow()

    private val _isAudioOnly = MutableStateFlow(false)
    val isAudioOnlyState: StateFlow<Boolean> = _isAudioOnly.asStateFlow()

    /**
     * Mirrors playWhenReady, so it stays true while the player is buffering with play requested.
     */
    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _isPlaybackSeekable = MutableStateFlow(false)
    val isPlaybackSeekable: StateFlow<Boolean> = _isPlaybackSeekable.asStateFlow()

    // Loading state; a loading timeout triggers fallback while this stays true
    private val _isPlayerLoading = MutableStateFlow(true)
    val isPlayerLoading: StateFlow<Boolean> = _isPlayerLoading.asStateFlow()

    /**
     * Cancelled on PLAYING, FAILED, demo expiry, showUnavailable and before each new HLS start, so
     * at most one timeout is pending at a time.
     */
    private var loadingTimeoutJob: Job? = null
    /**
     * Compared with the current channel's id when recovery reports FAILED, so only a failure tied
     * to the channel now shown moves the fallback chain on.
     */
    private var activeChannelId: String? = null
    private var activeStrategyName: String? = null // Track which strategy is playing for fallback chain

    // Sleep timer
    val sleepTimerState = sleepTimerManager.state
    val sleepTimerMinutes = sleepTimerManager.remainingMinutes
    val showGoodnight = sleepTimerManager.showGoodnight

    // Demo timer
    val demoState = demoTimer.state
    /** Replayed, so a screen that starts listening after expiry still opens the Paywall. */
    private val _demoExpired = MutableSharedFlow<Unit>(replay = 1)
    val demoExpired: SharedFlow<Unit> = _demoExpired

    // Now playing EPG
    private val _currentProgramme = MutableStateFlow<String?>(null)
    val currentProgramme: StateFlow<String?> = _currentProgramme.asStateFlow()

    /**
     * Kept so applySavedQuality can skip a redundant setQuality, and read by logChannelEnd as the
     * quality label to record.
     */
    private var currentQuality: MireLixPlayer.Quality = MireLixPlayer.Quality.AUTO
    private var isAudioOnly = false
    /**
     * Zero means no session is running, and logChannelEnd then records nothing.
     */
    private var playbackStartTime = 0L // ms timestamp when channel started playing
    /**
     * The player that currently holds playbackStateListener; bindPlayerState moves the listener
     * when a different instance appears.
     */
    private var observedPlayer: Player? = null

    /**
     * Refreshes isPlaying and isPlaybackSeekable on every batch of player events, including
     * changes that were not made through this class.
     */
    private val playbackStateListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            updatePlayerState(player)
        }
    }

    init {
        // Observe recovery state
        viewModelScope.launch {
            // Maps recovery states onto the loading flag and the fallback chain; LOADING, RETRYING
            // and both fallback states keep isPlayerLoading true, so a pending loading timeout
            // still fires after them.
            livePlaybackRecovery.state.collect { recoveryState ->
                when (recoveryState) {
                    LivePlaybackRecovery.RecoveryState.FAILED -> {
                        // Cancel loading timeout and report Bangladesh HLS strategy failure
                        loadingTimeoutJob?.cancel()
                        activeStrategyName?.let { strategyName ->
                            if (strategyName == "BangladeshHls") {
                                bangladeshHlsStrategy.reportFailure()
                            }
                        }
                        // Recovery failed — try next strategy in chain
                        val channel = _currentChannel.value
                        // A null strategy or a different activeChannelId means the failure cannot
                        // be tied to a routed attempt for this channel, so the screen goes
                        // straight to unavailable instead of falling back.
                        if (channel != null && activeStrategyName != null && channel.id == activeChannelId) {
                            Log.d(TAG, "Recovery FAILED for CH ${channel.channelNumber}, trying next strategy after '$activeStrategyName'")
                            tryNextStrategy(channel)
                        } else {
                            _channelUnavailable.value = true
                            _isPlayerLoading.value = false
                        }
                    }
                    LivePlaybackRecovery.RecoveryState.PLAYING -> {
                        // Playback confirmed — cancel loading timeout
                        loadingTimeoutJob?.cancel()
                        _isPlayerLoading.value = false
                        // Report Bangladesh HLS success
                        activeStrategyName?.let { strategyName ->
                            if (strategyName == "BangladeshHls") {
                                bangladeshHlsStrategy.reportSuccess()
                            }
                        }
                    }
                    LivePlaybackRecovery.RecoveryState.LOADING,
                    LivePlaybackRecovery.RecoveryState.RETRYING,
                    LivePlaybackRecovery.RecoveryState.FALLBACK_LAST_GOOD,
                    LivePlaybackRecovery.RecoveryState.FALLBACK_INTENT -> {
                        _isPlayerLoading.value = true
                    }
                }
            }
        }

        // Start demo timer when the access policy requires it; stop playback once it expires
        if (demoApplies()) {
            demoTimer.start(viewModelScope)
            // Collects demo state for the lifetime of viewModelScope; tryEmit always succeeds here
            // because a replay buffer of one never suspends.
            viewModelScope.launch {
                demoTimer.state.collect { state ->
                    if (state is DemoTimer.DemoState.Expired) {
                        // A pending retry or load timeout would otherwise start playback or YouTube behind the Paywall.
                        loadingTimeoutJob?.cancel()
                        livePlaybackRecovery.detach()
                        mireLixPlayer.stop()
                        _demoExpired.tryEmit(Unit)
                    }
                }
            }
        }

        // Start remote command polling
        remoteCommandRepository.startPolling()
        // Every command from polling is handled on viewModelScope, so remote input goes through
        // the same methods as local keys.
        viewModelScope.launch {
            remoteCommandRepository.commands.collect { cmd ->
                handleRemoteCommand(cmd)
            }
        }
    }

    /**
     * The two feature flags are fixed to true here, so among these inputs only the subscription
     * flag changes the answer; loadChannel asks again each time, so a new subscription stops the
     * demo check on later loads.
     */
    private fun demoApplies() = CommercialAccessPolicy.shouldStartDemoTimer(
        isCommercialAuthEnabled = true,
        isExternalCheckoutEnabled = true,
        hasActiveSubscription = accountRepository.hasActiveSubscription,
    )

    /** Read the user's overlay auto-hide preference (seconds). Default 5s. */
    fun getOverlayAutoHideSeconds(): Int =
        prefs.getInt(KEY_OVERLAY_AUTO_HIDE, 5)

    /**
     * The when over direction has no else branch, so a direction string other than the four listed
     * does nothing.
     */
    private fun handleRemoteCommand(cmd: RemoteCommand) {
        when (cmd) {
            is RemoteCommand.Dpad -> when (cmd.direction) {
                "up" -> channelUp()
                "down" -> channelDown()
                "left" -> seekBackwardOrShowOverlay()
                "right" -> seekForwardOrShowOverlay()
            }
            is RemoteCommand.Ok -> togglePlayPause(revealOverlay = true)
            is RemoteCommand.Back -> hideOverlay()
            is RemoteCommand.PlayPause -> togglePlayPause(revealOverlay = true)
            is RemoteCommand.Volume -> handleVolumeCommand(cmd.direction)
            is RemoteCommand.Channel -> {
                // The animation is set before loading, so the UI can show a number-switch
                // transition even if the channel then turns out unavailable.
                _channelSwitchAnimation.value = ChannelSwitchDirection.NUMBER
                loadChannel(cmd.number)
            }
        }
    }

    /**
     * Decides from playWhenReady rather than actual playback, so a buffering player with play
     * requested is paused.
     */
    fun togglePlayPause(revealOverlay: Boolean = false) {
        val player = getPlayer()
        if (player.playWhenReady) pause(revealOverlay) else play(revealOverlay)
    }

    /**
     * revealOverlay lets remote commands show the overlay on both the WebView and the ExoPlayer
     * path, while on-screen callers can leave it hidden.
     */
    fun play(revealOverlay: Boolean = false) {
        // WebView playback does not go through ExoPlayer, so leave it untouched.
        if (_webViewUrl.value != null) {
            if (revealOverlay) showOverlay()
            return
        }
        val player = getPlayer()
        player.play()
        updatePlayerState(player)
        if (revealOverlay) showOverlay()
    }

    fun pause(revealOverlay: Boolean = false) {
        if (_webViewUrl.value != null) {
            if (revealOverlay) showOverlay()
            return
        }
        val player = getPlayer()
        player.pause()
        updatePlayerState(player)
        if (revealOverlay) showOverlay()
    }

    private fun handleVolumeCommand(direction: String) {
        val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (direction) {
            "up" -> audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI
            )
            "down" -> audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI
            )
            "mute" -> audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_TOGGLE_MUTE,
                AudioManager.FLAG_SHOW_UI
            )
        }
    }

    /**
     * Every caller goes through here, so the state listener is attached to whichever instance
     * getOrCreatePlayer returns and the exposed flags are refreshed on each call.
     */
    fun getPlayer(): ExoPlayer {
        val player = mireLixPlayer.getOrCreatePlayer()
        bindPlayerState(player)
        return player
    }

    /**
     * Always returns true so a key handler can treat the key as consumed, whether it seeked or
     * only showed the overlay.
     */
    fun seekBackwardOrShowOverlay(): Boolean {
        if (_webViewUrl.value != null) {
            // WebView playback: never seek the ExoPlayer, only show the overlay.
            showOverlay()
            return true
        }
        val player = getPlayer()
        if (player.isCurrentMediaItemSeekable) {
            // Steps back 10 seconds and clamps at the start: at 7,000 ms the target is -3,000,
            // which becomes 0.
            val nextPosition = (player.currentPosition - 10_000L).coerceAtLeast(0L)
            player.seekTo(nextPosition)
        }
        showOverlay()
        updatePlayerState(player)
        return true
    }

    /**
     * Same WebView rule as seekBackwardOrShowOverlay; always returns true.
     */
    fun seekForwardOrShowOverlay(): Boolean {
        if (_webViewUrl.value != null) {
            showOverlay()
            return true
        }
        val player = getPlayer()
        if (player.isCurrentMediaItemSeekable) {
            val duration = player.duration
            val nextPosition = player.currentPosition + 30_000L
            // Steps forward 30 seconds, clamped to the duration when it is known: at 100,000 ms of
            // 120,000 the target 130,000 becomes 120,000; a non-positive duration, as for an
            // unknown length, leaves the target unclamped.
            val boundedPosition =
                if (duration > 0L) nextPosition.coerceAtMost(duration) else nextPosition
            player.seekTo(boundedPosition)
        }
        showOverlay()
        updatePlayerState(player)
        return true
    }

    fun toggleMute() {
        val player = getPlayer()
        // Toggles between silent and full volume, so a volume of 0.4 is muted and then restored to
        // 1, not to 0.4.
        player.volume = if (player.volume > 0f) 0f else 1f
        updatePlayerState(player)
    }

    /**
     * Load a channel by number with UX + error tracking + fallback chain.
     */
    fun loadChannel(channelNumber: Int) {
        // All work runs in one coroutine, so calls from channelUp, channelDown and remote commands
        // each start their own load.
        viewModelScope.launch {
            _isPlayerLoading.value = true
            // A load after demo expiry stops whatever is playing and emits again, so the paywall
            // reappears on each attempt.
            if (demoApplies() && demoTimer.isExpired) {
                mireLixPlayer.stop()
                _isPlayerLoading.value = false
                _demoExpired.tryEmit(Unit)
                return@launch
            }

            try {
                // A link on the very first start opens the player before Home has seeded the channels.
                val channel = streamUrlSelector.getChannelByNumber(channelNumber)
                    ?: channelRepository.ensureSeedData().let { streamUrlSelector.getChannelByNumber(channelNumber) }
                if (channel == null) {
                    Log.w(TAG, "Channel $channelNumber not found")
                    // A number with no channel is shown through an entity that carries only that
                    // number, so the unavailable screen can still name what was asked for.
                    showUnavailable(ChannelEntity("", channelNumber, "", null, "", "", null, null, null, null, null, null))
                    return@launch
                }

                // Check blocked channels (parental controls)
                val blockedIds = prefs.getStringSet("blocked_channel_ids", emptySet()) ?: emptySet()
                // Blocked ids come from a preference string set; a blocked channel is handled like
                // a missing one, and the current player stops.
                if (blockedIds.contains(channel.id)) {
                    Log.w(TAG, "Channel $channelNumber is blocked by parental controls")
                    showUnavailable(channel)
                    return@launch
                }

                // Runs before currentChannel changes, so the session that ends is recorded against
                // the previous channel and its start time.
                logChannelEnd("channel_switch")
                _currentChannel.value = channel
                activeChannelId = channel.id
                _channelUnavailable.value = false
                _launchedViaIntent.value = false
                _webViewUrl.value = null
                // Reset before checkFavouriteStatus runs, so if that lookup fails the previous
                // channel's favourite flag is not carried over.
                _isFavourite.value = false
                playbackStartTime = System.currentTimeMillis()

                analytics.track("channel_play", mapOf(
                    "channel_number" to channel.channelNumber,
                    "channel_name" to channel.name,
                    "category" to channel.category
                ))

                checkFavouriteStatus()
                fetchCurrentProgramme()

                // Route via PlaybackRouter
                val result = playbackRouter.route(channel)
                // Stored before the action runs, because the timeout job and the recovery
                // collector both read it to pick the next fallback.
                activeStrategyName = result.strategyName

                executePlaybackAction(channel, result.action)

            } catch (e: Exception) {
                Log.e(TAG, "Error loading channel $channelNumber", e)
                _channelUnavailable.value = true
                _isPlayerLoading.value = false
            }
        }
    }

    /** The asked-for channel is named on the unavailable screen and the old one stops. */
    private fun showUnavailable(channel: ChannelEntity) {
        logChannelEnd("channel_switch")
        playbackStartTime = 0L
        loadingTimeoutJob?.cancel()
        livePlaybackRecovery.cancelRetries()
        mireLixPlayer.stop()
        _currentChannel.value = channel
        activeChannelId = channel.id
        _channelUnavailable.value = true
        _isPlayerLoading.value = false
    }

    /**
     * Turns one routed action into UI state; loadChannel and tryNextStrategy both end here, so a
     * fallback result is handled exactly like a first choice.
     */
    private fun executePlaybackAction(channel: ChannelEntity, action: PlaybackAction) {
        when (action) {
            is PlaybackAction.PlayHls -> {
                // The saved quality is applied and recovery is attached and told of the channel
                // and URL before playUrl starts loading.
                val player = mireLixPlayer.getOrCreatePlayer()
                applySavedQuality()
                livePlaybackRecovery.attach(player)
                livePlaybackRecovery.onChannelSwitch(channel.id, action.url)
                mireLixPlayer.playUrl(action.url, isLive = action.isLive)

                // Start loading timeout (15s for BangladeshHls strategy, 10s otherwise)
                val isBdStrategy = activeStrategyName == "BangladeshHls"
                // BangladeshHls gets 15,000 ms before a fallback and every other strategy gets
                // 10,000 ms; the log prints these as 15s and 10s.
                val timeoutMs = if (isBdStrategy) 15_000L else 10_000L
                loadingTimeoutJob?.cancel()
                loadingTimeoutJob = viewModelScope.launch {
                    delay(timeoutMs)
                    // Only acts if nothing cleared loading in the meantime, such as a PLAYING
                    // report.
                    if (_isPlayerLoading.value) {
                        Log.w(TAG, "Loading timeout (${timeoutMs / 1000}s) for CH ${channel.channelNumber}, trying fallback strategy")
                        if (isBdStrategy) {
                            bangladeshHlsStrategy.reportFailure()
                        }
                        tryNextStrategy(channel)
                    }
                }
            }
            is PlaybackAction.PlayInWebView -> {
                // Loading ends at once for WebView playback, since no loading timeout is started
                // on this path.
                _isPlayerLoading.value = false
                _webViewUrl.value = action.embedUrl
                mireLixPlayer.stop()
                Log.d(TAG, "Playing in WebView: ${action.embedUrl}")
            }
            is PlaybackAction.LaunchIntent -> {
                _isPlayerLoading.value = false
                try {
                    // A thrown exception and a result with launched false both lead to the
                    // unavailable screen.
                    val result = fallbackIntentHandler.launchYouTubeIntent(
                        action.youtubeChannelId,
                        action.fallbackIntentUri,
                        action.youtubeVideoId
                    )
                    if (!result.launched) {
                        _channelUnavailable.value = true
                    } else {
                        _launchedViaIntent.value = true
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to launch fallback intent", e)
                    _channelUnavailable.value = true
                }
            }
            is PlaybackAction.Unavailable -> {
                _channelUnavailable.value = true
                _isPlayerLoading.value = false
                playerErrorLogger.logError(channel.id, "NO_FALLBACK_AVAILABLE", "No playback option for CH ${channel.channelNumber}")
            }
        }
    }

    /**
     * Try the next strategy in the fallback chain when current one times out or fails.
     */
    private fun tryNextStrategy(channel: ChannelEntity) {
        // The failed attempt stops, so its retries and fallbacks don't launch anything behind the next strategy.
        livePlaybackRecovery.detach()
        // Stopping comes before the null check, so even with no strategy recorded the old stream
        // does not keep playing under the unavailable screen.
        mireLixPlayer.stop()
        val currentStrategy = activeStrategyName ?: run {
            _channelUnavailable.value = true
            _isPlayerLoading.value = false
            return
        }

        viewModelScope.launch {
            // Passing the strategy that just failed lets the router return the one after it; the
            // new name is stored so a later failure moves further along the chain.
            val nextResult = playbackRouter.nextFallback(channel, currentStrategy)
            activeStrategyName = nextResult.strategyName

            if (nextResult.action is PlaybackAction.Unavailable) {
                Log.w(TAG, "All strategies exhausted for CH ${channel.channelNumber}")
                _channelUnavailable.value = true
                _isPlayerLoading.value = false
                playerErrorLogger.logError(channel.id, "PLAYER_EXCEPTION", "All strategies exhausted after timeout for CH ${channel.channelNumber}")
            } else {
                executePlaybackAction(channel, nextResult.action)
            }
        }
    }

    /**
     * Moves to the next number in the active list and wraps: with [1, 5, 9], 9 goes to 1, and a
     * current number missing from the list also goes to the first entry; an empty list does
     * nothing.
     */
    fun channelUp() {
        val current = _currentChannel.value ?: return
        viewModelScope.launch {
            val allNumbers = streamUrlSelector.getAllActiveChannelNumbers()
            val currentIdx = allNumbers.indexOf(current.channelNumber)
            val nextNumber = if (currentIdx >= 0 && currentIdx < allNumbers.size - 1) {
                allNumbers[currentIdx + 1]
            } else {
                allNumbers.firstOrNull() ?: return@launch
            }
            _channelSwitchAnimation.value = ChannelSwitchDirection.UP
            loadChannel(nextNumber)
        }
    }

    /**
     * Mirror of channelUp: with [1, 5, 9], 1 wraps to 9, and a current number missing from the
     * list goes to the last entry; an empty list does nothing.
     */
    fun channelDown() {
        val current = _currentChannel.value ?: return
        viewModelScope.launch {
            val allNumbers = streamUrlSelector.getAllActiveChannelNumbers()
            val currentIdx = allNumbers.indexOf(current.channelNumber)
            val prevNumber = if (currentIdx > 0) {
                allNumbers[currentIdx - 1]
            } else {
                allNumbers.lastOrNull() ?: return@launch
            }
            _channelSwitchAnimation.value = ChannelSwitchDirection.DOWN
            loadChannel(prevNumber)
        }
    }

    /**
     * Caps typed input at three digits: with "123" a fourth digit is ignored.
     */
    fun onNumberInput(digit: Char) {
        val current = _channelNumberInput.value
        if (current.length < 3) {
            _channelNumberInput.value = current + digit
        }
    }

    /**
     * The buffer is cleared before parsing, so a non-numeric entry is dropped without loading
     * anything; "007" parses to 7.
     */
    fun onNumberInputComplete() {
        val input = _channelNumberInput.value
        _channelNumberInput.value = ""
        if (input.isNotBlank()) {
            val number = input.toIntOrNull() ?: return
            _channelSwitchAnimation.value = ChannelSwitchDirection.NUMBER
            loadChannel(number)
        }
    }

    fun clearNumberInput() { _channelNumberInput.value = "" }
    fun toggleOverlay() { _isOverlayVisible.value = !_isOverlayVisible.value }
    fun showOverlay() { _isOverlayVisible.value = true }
    fun hideOverlay() { _isOverlayVisible.value = false }

    /**
     * Changes only the in-memory quality and the player; applySavedQuality later compares the
     * saved value against this field.
     */
    fun setQuality(quality: MireLixPlayer.Quality) {
        currentQuality = quality
        mireLixPlayer.setQuality(quality)
    }

    /**
     * The private flag and the StateFlow are both updated, since logChannelEnd reads the flag when
     * recording a session.
     */
    fun toggleAudioOnly() {
        isAudioOnly = !isAudioOnly
        _isAudioOnly.value = isAudioOnly
        mireLixPlayer.setAudioOnly(isAudioOnly)
    }

    fun startSleepTimer(minutes: Int) { sleepTimerManager.start(minutes) }
    fun cancelSleepTimer() { sleepTimerManager.cancel() }
    fun resumeFromSleep() { sleepTimerManager.resumeFromSleep() }

    /**
     * Does nothing without a current channel or an active profile; the flag flips only after the
     * API call returns without throwing, and a failure leaves it as it was.
     */
    fun toggleFavourite() {
        val channel = _currentChannel.value ?: return
        val profileId = profileRepository.getActiveProfileId() ?: return
        viewModelScope.launch {
            try {
                if (_isFavourite.value) {
                    api.removeFavourite(profileId, channel.id)
                    _isFavourite.value = false
                } else {
                    api.addFavourite(profileId, AddFavouriteRequest(channel.id))
                    _isFavourite.value = true
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to toggle favourite", e)
            }
        }
    }

    /**
     * Sets the flag from the profile's favourites list; an unsuccessful response or an exception
     * leaves it as loadChannel reset it.
     */
    private fun checkFavouriteStatus() {
        val channel = _currentChannel.value ?: return
        val profileId = profileRepository.getActiveProfileId() ?: return
        viewModelScope.launch {
            try {
                val response = api.getFavourites(profileId)
                if (response.isSuccessful) {
                    // A missing body or data counts as an empty list, so the channel is then
                    // marked not favourite.
                    val favs = response.body()?.data ?: emptyList()
                    _isFavourite.value = favs.any { it.channelId == channel.id }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Fetches the whole EPG and picks this channel's entry locally; the result is a display title
     * or null.
     */
    private fun fetchCurrentProgramme() {
        val channel = _currentChannel.value ?: return
        // The previous channel's programme is cleared first, so a failed request never leaves it
        // shown.
        _currentProgramme.value = null
        viewModelScope.launch {
            try {
                val response = api.getEpg()
                val body = response.body()
                if (body != null) {
                    val programmes = body.data
                    // Find programme that covers "now" for this channel
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                    val now = Date()

                    // Returns the first programme for this channel number that contains the
                    // current time.
                    val current = programmes.find { programme ->
                        programme.channelNumber == channel.channelNumber && try {
                            // take(19) keeps exactly the width of the pattern, so any fractional
                            // seconds or zone suffix are dropped and the rest is read as UTC; an
                            // unparsable time makes that entry not match.
                            val start = formatter.parse(programme.startTime.take(19))
                            val end = formatter.parse(programme.endTime.take(19))
                            // Both bounds are exclusive, so a programme starting at exactly the
                            // current millisecond is not chosen.
                            start != null && end != null && now.after(start) && now.before(end)
                        } catch (_: Exception) {
                            false
                        }
                    }

                    // The titleBn field is preferred and title is used when it is null; no match
                    // leaves null.
                    _currentProgramme.value = current?.let { it.titleBn ?: it.title }
                }
            } catch (_: Exception) {
                // Silently fail
            }
        }
    }

    /** Called when user returns from YouTube intent launch */
    fun onResumeFromIntent() {
        // Only a return after a successful intent launch changes anything; the player then shows
        // unavailable, since nothing is playing in the app.
        if (_launchedViaIntent.value) {
            _launchedViaIntent.value = false
            _channelUnavailable.value = true
        }
    }

    fun clearSwitchAnimation() { _channelSwitchAnimation.value = null }

    /**
     * An unknown saved name falls back to AUTO, and setQuality is called only when the quality
     * differs from currentQuality, so repeated channel loads don't reapply it.
     */
    private fun applySavedQuality() {
        try {
            val savedQuality = prefs.getString("playback_quality", "AUTO") ?: "AUTO"
            val quality = MireLixPlayer.Quality.entries.find { it.name == savedQuality }
                ?: MireLixPlayer.Quality.AUTO
            if (quality != currentQuality) {
                currentQuality = quality
                mireLixPlayer.setQuality(quality)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to apply saved quality", e)
        }
    }

    /**
     * The scope parameter lets onCleared record the final session after viewModelScope is gone.
     */
    private fun logChannelEnd(endedBy: String, scope: CoroutineScope = viewModelScope) {
        val channel = _currentChannel.value ?: return
        // Without this check a second switch would log a session with a duration measured from
        // zero.
        if (playbackStartTime == 0L) return
        // Watch history gets whole seconds: 95,400 ms is stored as 95.
        val duration = System.currentTimeMillis() - playbackStartTime

        playerErrorLogger.logChannelSwitch(channel.id, "", currentQuality.label, isAudioOnly, duration)

        // The error logger entry is written even with no active profile; only the watch history
        // event needs one.
        val profileId = profileRepository.getActiveProfileId() ?: return
        scope.launch {
            try {
                watchHistoryRepository.logWatchEvent(
                    profileId = profileId,
                    channelId = channel.id,
                    qualityPlayed = currentQuality.label,
                    wasAudioOnly = isAudioOnly,
                    endedBy = endedBy,
                    durationWatched = (duration / 1000).toInt()
                )
            } catch (_: Exception) {}
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The listener is removed before release, so no callback reaches this cleared instance.
        observedPlayer?.removeListener(playbackStateListener)
        observedPlayer = null
        // viewModelScope is already cancelled here, so the last session is sent from its own scope.
        logChannelEnd("app_close", CoroutineScope(Dispatchers.Main))
        sleepTimerManager.destroy()
        livePlaybackRecovery.destroy()
        mireLixPlayer.release()
    }

    /**
     * The identity check means repeated getPlayer calls with the same instance attach the listener
     * only once; a new instance takes it over from the old one.
     */
    private fun bindPlayerState(player: Player) {
        if (observedPlayer === player) {
            updatePlayerState(player)
            return
        }
        observedPlayer?.removeListener(playbackStateListener)
        observedPlayer = player
        player.addListener(playbackStateListener)
        updatePlayerState(player)
    }

    private fun updatePlayerState(player: Player) {
        _isPlaying.value = player.playWhenReady
        _isPlaybackSeekable.value = player.isCurrentMediaItemSeekable
    }

    /**
     * Tells the UI which switch transition to show; clearSwitchAnimation resets it to null.
     */
    enum class ChannelSwitchDirection { UP, DOWN, NUMBER }
}
