/*
 * Watches one ExoPlayer during live playback and steps through recovery when it fails: up to five
 * delayed re-prepares, then a switch to the channel's last good URL, then an external app intent,
 * and finally a FAILED state. A player must be attached and onChannelSwitch called before errors
 * are acted on, because onPlayerError returns early without a channel id or a player.
 * onChannelSwitch also starts a 4-second monitor loop that samples playback position and video
 * height to detect frozen playback and long low-quality stretches. Progress is published through
 * the state and retryAttempt flows, and each step is reported to PlayerErrorLogger.
 */
package com.mirelix.player

import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * LIVE Playback Recovery Engine — Fallback A + B
 *
 * Progressive recovery for live streaming:
 * 1. Silent retry with exponential backoff (up to 5 attempts)
 * 2. Switch to the channel's last_good_url (Fallback A)
 * 3. Trigger YouTube/external player intent (Fallback B)
 * 4. Log all attempts through PlayerErrorLogger
 *
 * Also handles:
 * - Behind live window (code 1002) → auto seek to default
 * - Playback stall detection (position frozen >8s) → soft retry
 * - Segment errors → retry strategy
 * - ABR quality drop monitoring (>20s below 480p)
 */
@Singleton
class LivePlaybackRecovery @Inject constructor(
    private val streamUrlSelector: StreamUrlSelector,
    private val fallbackIntentHandler: FallbackIntentHandler,
    private val playerErrorLogger: PlayerErrorLogger
) : Player.Listener {

    companion object {
        private const val TAG = "LivePlaybackRecovery"
        /**
         * The count is per URL. It goes back to 0 on READY, on a channel switch and when Fallback
         * A swaps URLs, so a last good URL gets its own five retries.
         */
        private const val MAX_RETRIES = 5
        private const val STALL_DETECTION_MS = 8000L
        private const val LOW_QUALITY_THRESHOLD_MS = 20000L
        /**
         * Indexed by the attempt number before it is incremented, so attempt 0 waits 300 ms and
         * attempt 4 waits 4000 ms. That is 8600 ms of waiting in total before the fallback chain
         * runs.
         */
        private val BACKOFF_DELAYS = longArrayOf(300, 600, 1200, 2500, 4000)
    }

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    enum class RecoveryState {
        /**
         * READY moves any of these to PLAYING, FAILED and FALLBACK_INTENT included, so the flow
         * can leave those states if the player later becomes ready.
         */
        LOADING, PLAYING, RETRYING, FALLBACK_LAST_GOOD, FALLBACK_INTENT, FAILED
    }

    private val _state = MutableStateFlow(RecoveryState.LOADING)
    val state: StateFlow<RecoveryState> = _state.asStateFlow()

    /**
     * Number of retries already scheduled for the current URL; it is also embedded in the
     * recovery-success log tag.
     */
    private val _retryAttempt = MutableStateFlow(0)
    val retryAttempt: StateFlow<Int> = _retryAttempt.asStateFlow()

    /**
     * Null while detached; every callback and monitor check returns early when it is null.
     */
    private var player: ExoPlayer? = null
    /**
     * Uses the Main dispatcher, so retries, fallbacks and monitor checks touch the player on the
     * main thread. The SupervisorJob keeps the scope usable after its children fail or are
     * cancelled.
     */
    private var scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private var currentChannelId: String? = null
    /**
     * Compared with the last good URL, so Fallback A is skipped when that URL is the one already
     * failing.
     */
    private var currentUrl: String? = null

    // Monitoring state
    private var lastKnownPosition: Long = -1
    /**
     * Zero means no freeze clock is running. lastKnownPosition uses -1 the same way, to mean that
     * no sample has been taken yet.
     */
    private var positionStallStart: Long = 0
    private var lowQualityStartTime: Long = 0
    private var hasLoggedQualityDrop = false
    private var retryJob: Job? = null
    private var qualityMonitorJob: Job? = null

    // ------------------------------------------------------------------
    // Attach / Detach Player
    // ------------------------------------------------------------------

    fun attach(exoPlayer: ExoPlayer) {
        // Detaching first removes this listener from any earlier player and cancels its jobs.
        // Because that also stops the monitor, monitoring resumes only at the next
        // onChannelSwitch.
        detach()
        player = exoPlayer
        exoPlayer.addListener(this)
    }

    fun detach() {
        player?.removeListener(this)
        player = null
        cancelRetries()
    }

    /**
     * Only resets the recovery bookkeeping and records the URL; loading that URL into the player
     * is left to the caller.
     */
    fun onChannelSwitch(channelId: String, url: String) {
        Log.d(TAG, "Channel switch: $channelId")
        cancelRetries()
        _state.value = RecoveryState.LOADING
        _retryAttempt.value = 0
        currentChannelId = channelId
        currentUrl = url
        lowQualityStartTime = 0
        hasLoggedQualityDrop = false
        lastKnownPosition = -1
        positionStallStart = 0

        // Start quality monitoring
        startQualityMonitor()
    }

    /**
     * Stops both the pending retry or fallback job and the monitor loop, so the stall and quality
     * checks stop too.
     */
    fun cancelRetries() {
        retryJob?.cancel()
        retryJob = null
        qualityMonitorJob?.cancel()
        qualityMonitorJob = null
    }

    // ------------------------------------------------------------------
    // Player Listener Callbacks
    // ------------------------------------------------------------------

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                val prevState = _state.value
                // Success is logged only when READY follows a retry or Fallback A. After Fallback
                // A the counter was reset, so the tag reads retry_attempt_0 unless the new URL
                // also needed retries.
                if (prevState == RecoveryState.RETRYING || prevState == RecoveryState.FALLBACK_LAST_GOOD) {
                    // Recovery succeeded
                    playerErrorLogger.logRecoverySuccess(
                        currentChannelId,
                        "retry_attempt_${_retryAttempt.value}"
                    )
                }
                // Repeated READY callbacks while already PLAYING change nothing.
                if (prevState != RecoveryState.PLAYING) {
                    Log.d(TAG, "Player ready, state -> PLAYING (was: $prevState)")
                    _state.value = RecoveryState.PLAYING
                    _retryAttempt.value = 0
                }
            }
            Player.STATE_ENDED -> {
                // Live streams shouldn't end - only logged
                Log.w(TAG, "Live stream ended for channel ${currentChannelId}")
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e(TAG, "Player error: ${error.errorCodeName} (${error.errorCode})", error)
        // Errors that arrive before onChannelSwitch, or while detached, are only written to the
        // log.
        val channelId = currentChannelId ?: return
        val exoPlayer = player ?: return

        when {
            // Behind live window (code 1002) - auto recover by seeking to default
            error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> {
                Log.d(TAG, "Behind live window - seeking to default position")
                // This does not count as a retry: the counter is cleared and the state is left as
                // it was, so repeated falls behind the live window never reach the fallback chain.
                _retryAttempt.value = 0
                exoPlayer.seekToDefaultPosition()
                // After an error the player sits idle, so prepare is needed to reload at the
                // default live position chosen by the seek above.
                exoPlayer.prepare()
                playerErrorLogger.logError(
                    channelId = channelId,
                    errorCode = "HLS_BEHIND_LIVE",
                    message = "Behind live window, auto-recovered",
                    resolutionAttempted = "seek_to_default",
                    resolutionOutcome = "auto_recovered"
                )
            }

            // All other errors - retry with backoff, then fallback chain
            else -> {
                handleErrorWithRetry(channelId, error, exoPlayer)
            }
        }
    }

    // ------------------------------------------------------------------
    // Retry & Fallback Chain
    // ------------------------------------------------------------------

    private fun handleErrorWithRetry(
        channelId: String,
        error: PlaybackException,
        exoPlayer: ExoPlayer
    ) {
        val attempt = _retryAttempt.value

        // Example: on the sixth consecutive error attempt is 5, so no retry is scheduled and the
        // fallback chain runs instead.
        if (attempt < MAX_RETRIES) {
            _state.value = RecoveryState.RETRYING
            _retryAttempt.value = attempt + 1
            // attempt is at most 4 here, so the coerce only bounds the index by the table size.
            val delayMs = BACKOFF_DELAYS[attempt.coerceAtMost(BACKOFF_DELAYS.size - 1)]

            Log.d(TAG, "Retry attempt ${attempt + 1}/$MAX_RETRIES in ${delayMs}ms")

            // Log retry attempt
            playerErrorLogger.logError(
                channelId = channelId,
                errorCode = mapErrorCode(error),
                message = "Playback error: ${error.errorCodeName}",
                resolutionAttempted = "retry_${attempt + 1}",
                resolutionOutcome = "pending"
            )

            // prepare reloads the media item already set. If it fails again, the player reports a
            // new error, which re-enters this method with the incremented count.
            retryJob = scope.launch {
                delay(delayMs)
                if (isActive) {
                    Log.d(TAG, "Executing retry ${attempt + 1}")
                    exoPlayer.prepare()
                }
            }
        } else {
            // All retries exhausted - try fallback chain
            tryFallbackChain(channelId, error)
        }
    }

    private fun tryFallbackChain(channelId: String, error: PlaybackException) {
        // Held in retryJob, so cancelRetries and onChannelSwitch also stop a fallback chain that is
        // still running.
        retryJob = scope.launch {
            // Fallback A: Try last_good_url
            val lastGoodUrl = streamUrlSelector.getLastGoodUrl(channelId)
            // On first use currentUrl still holds the primary URL. Once Fallback A has switched,
            // currentUrl equals lastGoodUrl, so a second exhaustion goes straight to Fallback B.
            if (lastGoodUrl != null && lastGoodUrl != currentUrl) {
                Log.d(TAG, "Trying last_good_url for $channelId")
                _state.value = RecoveryState.FALLBACK_LAST_GOOD
                // A fresh count gives the last good URL its own five backoff retries before the
                // chain runs again.
                _retryAttempt.value = 0
                currentUrl = lastGoodUrl

                playerErrorLogger.logError(
                    channelId = channelId,
                    errorCode = "HLS_FATAL",
                    message = "Primary URL failed after $MAX_RETRIES retries, trying last_good_url",
                    resolutionAttempted = "fallback_last_good_url",
                    resolutionOutcome = "pending"
                )

                val exoPlayer = player ?: return@launch
                // Asks for playback about 8 s behind the live edge, allowed to drift between 4 s
                // and 15 s.
                val mediaItem = MediaItem.Builder()
                    .setUri(lastGoodUrl)
                    .setLiveConfiguration(
                        MediaItem.LiveConfiguration.Builder()
                            .setTargetOffsetMs(8000)
                            .setMinOffsetMs(4000)
                            .setMaxOffsetMs(15000)
                            .build()
                    )
                    .build()
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                return@launch
            }

            // Fallback B: Launch external YouTube app
            val channel = streamUrlSelector.getChannel(channelId)
            // Fallback B needs a channel record with an intent URI. After it, the state stays
            // FALLBACK_INTENT, and nothing here schedules further retries.
            if (channel != null && channel.fallbackIntentUri != null) {
                Log.d(TAG, "Triggering Fallback B (YouTube intent) for $channelId")
                _state.value = RecoveryState.FALLBACK_INTENT

                playerErrorLogger.logError(
                    channelId = channelId,
                    errorCode = "FALLBACK_B_TRIGGERED",
                    message = "All stream URLs failed, launching YouTube app",
                    resolutionAttempted = "youtube_intent",
                    resolutionOutcome = "pending"
                )

                fallbackIntentHandler.launchYouTubeIntent(
                    youtubeChannelId = channel.youtubeChannelId,
                    fallbackIntentUri = channel.fallbackIntentUri
                )
                return@launch
            }

            // No fallback available - report failure
            Log.e(TAG, "All fallbacks exhausted for $channelId")
            // FAILED is cleared by a later READY or by a channel switch.
            _state.value = RecoveryState.FAILED
            playerErrorLogger.logError(
                channelId = channelId,
                errorCode = "NO_FALLBACK_AVAILABLE",
                message = "All recovery options exhausted: ${error.errorCodeName}",
                resolutionAttempted = "none_available",
                resolutionOutcome = "failed"
            )
        }
    }

    // ------------------------------------------------------------------
    // ABR Quality & Stall Monitoring
    // ------------------------------------------------------------------

    private fun startQualityMonitor() {
        // Cancelling first keeps a single loop running across repeated channel switches.
        qualityMonitorJob?.cancel()
        qualityMonitorJob = scope.launch {
            while (isActive) {
                // Both checks run only after the first 4 s wait, so nothing is sampled immediately
                // after a switch.
                delay(4000) // Check every 4s
                checkQualityDrop()
                checkPlaybackStall()
            }
        }
    }

    /**
     * Detect playback stall: position hasn't changed for >8 seconds
     */
    private fun checkPlaybackStall() {
        val exoPlayer = player ?: return
        // A frozen position while loading, retrying or paused by the user is not a stall; tracking
        // restarts once playback is PLAYING again.
        if (_state.value != RecoveryState.PLAYING || !exoPlayer.playWhenReady) {
            lastKnownPosition = -1
            positionStallStart = 0
            return
        }

        val currentPos = exoPlayer.currentPosition
        // Example with 4 s polls: equal readings at 0 s and 4 s start the clock at 4 s. The soft
        // retry fires at the 12 s poll or the next one, depending on whether more than 8000 ms
        // have passed since the clock started.
        if (lastKnownPosition >= 0 && currentPos == lastKnownPosition) {
            if (positionStallStart == 0L) {
                positionStallStart = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - positionStallStart > STALL_DETECTION_MS) {
                Log.w(TAG, "Playback stall detected (position frozen for ${STALL_DETECTION_MS}ms), triggering soft retry")
                // Both sentinels are cleared, so a new detection needs a fresh run of frozen
                // samples.
                positionStallStart = 0
                lastKnownPosition = -1

                // Soft retry: seek to live edge and re-prepare without full reset
                playerErrorLogger.logError(
                    channelId = currentChannelId,
                    errorCode = "PLAYBACK_STALL",
                    message = "Position frozen at ${currentPos}ms for >${STALL_DETECTION_MS}ms",
                    resolutionAttempted = "soft_retry",
                    resolutionOutcome = "pending"
                )
                // The same seek-and-prepare pair as the behind-live-window case, but it leaves the
                // retry count and the state untouched.
                exoPlayer.seekToDefaultPosition()
                exoPlayer.prepare()
            }
        } else {
            // Any movement, or a first sample, stops the freeze clock.
            positionStallStart = 0
        }
        // This also runs after a soft retry, so the next poll compares against the position at
        // which the freeze was seen.
        lastKnownPosition = currentPos
    }

    private fun checkQualityDrop() {
        val exoPlayer = player ?: return
        // With no video format there is no height to judge, so the low-quality timer is left as it
        // is rather than reset.
        val format = exoPlayer.videoFormat ?: return
        val channelId = currentChannelId ?: return

        // Heights of 480 lines and above clear the timer. For example, 360p seen across polls
        // spanning more than 20000 ms is logged once.
        if (format.height < 480) {
            if (lowQualityStartTime == 0L) {
                lowQualityStartTime = System.currentTimeMillis()
            } else if (!hasLoggedQualityDrop && System.currentTimeMillis() - lowQualityStartTime > LOW_QUALITY_THRESHOLD_MS) {
                hasLoggedQualityDrop = true
                playerErrorLogger.logError(
                    channelId = channelId,
                    errorCode = "ABR_QUALITY_DROP",
                    message = "Quality below 480p for >30s (current: ${format.height}p)",
                    resolutionAttempted = null,
                    resolutionOutcome = null
                )
            }
        } else {
            lowQualityStartTime = 0
            hasLoggedQualityDrop = false
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private fun mapErrorCode(error: PlaybackException): String {
        // Groups raw player error codes into the logger's categories; any unlisted code becomes
        // PLAYER_EXCEPTION.
        return when (error.errorCode) {
            PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> "HLS_BEHIND_LIVE"
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "HLS_SEGMENT_ERROR"
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> "HLS_FATAL"
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> "HLS_FATAL"
            else -> "PLAYER_EXCEPTION"
        }
    }

    /**
     * detach cancels the tracked retry and monitor jobs. cancelChildren then also stops any other
     * coroutine launched in the scope, such as an earlier retry job whose reference was replaced.
     */
    fun destroy() {
        detach()
        // Only the running work is cancelled, so the next channel still gets retries and fallbacks.
        scope.coroutineContext.cancelChildren()
    }
}
