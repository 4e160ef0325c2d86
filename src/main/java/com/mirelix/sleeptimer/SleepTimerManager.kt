/*
 * Runs a sleep timer that counts down in one-minute steps on the main dispatcher and publishes its
 * state, remaining minutes and a goodnight flag as StateFlows. start() cancels any earlier
 * countdown, then launches a loop that switches to WARNING at five minutes left. At zero it fades
 * the current player's volume, pauses playback and marks the timer EXPIRED. cancel() resets all
 * three flows, and resumeFromSleep() clears the flag and restores full volume and playback.
 */
package com.mirelix.sleeptimer

import android.util.Log
import com.mirelix.player.MireLixPlayer
import com.mirelix.player.PlayerErrorLogger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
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

@Singleton
class SleepTimerManager @Inject constructor(
    private val mireLixPlayer: MireLixPlayer,
    private val playerErrorLogger: PlayerErrorLogger
) {
    enum class TimerState { INACTIVE, RUNNING, WARNING, FADING, EXPIRED }

    private val _state = MutableStateFlow(TimerState.INACTIVE)
    val state: StateFlow<TimerState> = _state.asStateFlow()

    private val _remainingMinutes = MutableStateFlow(0)
    val remainingMinutes: StateFlow<Int> = _remainingMinutes.asStateFlow()

    private val _showGoodnight = MutableStateFlow(false)
    val showGoodnight: StateFlow<Boolean> = _showGoodnight.asStateFlow()

    private var timerJob: Job? = null
    /**
     * The SupervisorJob keeps the scope usable after one child job fails.
     */
    private var scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * A value of zero or less skips the loop and expires at once. For example, start(7) publishes
     * 7 and 6, switches to WARNING at 5, and expires after seven delays.
     */
    fun start(minutes: Int) {
        cancel()
        Log.d(TAG, "Sleep timer started: $minutes minutes")
        _state.value = TimerState.RUNNING
        _remainingMinutes.value = minutes

        timerJob = scope.launch {
            var remaining = minutes
            while (remaining > 0 && isActive) {
                _remainingMinutes.value = remaining
                // A start with fewer than five minutes never enters WARNING and goes straight from
                // RUNNING to FADING.
                if (remaining == WARNING_MINUTES && _state.value != TimerState.WARNING) {
                    _state.value = TimerState.WARNING
                    Log.d(TAG, "Sleep timer warning: $WARNING_MINUTES minutes remaining")
                }
                delay(60_000)
                remaining--
            }
            if (isActive) {
                onTimerExpired()
            }
        }
    }

    private suspend fun onTimerExpired() {
        Log.d(TAG, "Sleep timer expired")
        _state.value = TimerState.FADING

        // Gradual fade over FADE_DURATION_MS
        val player = mireLixPlayer.currentPlayer
        if (player != null) {
            val startVolume = player.volume
            val steps = 20
            // The 10,000 ms fade split into 20 steps gives 500 ms per step. From a start volume of
            // 1.0, the volume falls to 0.95, then 0.90, and reaches 0 on the twentieth step.
            val stepDuration = FADE_DURATION_MS / steps
            try {
                for (i in 1..steps) {
                    player.volume = startVolume * (1f - i.toFloat() / steps)
                    delay(stepDuration)
                }
            } catch (e: CancellationException) {
                // A cancel or restart during the fade puts the volume back.
                player.volume = startVolume
                throw e
            }
            // The volume stays at 0 after the pause until resumeFromSleep sets it back to 1.
            player.playWhenReady = false
        }

        // Without a player there is no fade, but the timer still reaches EXPIRED and logs the
        // event.
        _showGoodnight.value = true
        _state.value = TimerState.EXPIRED

        playerErrorLogger.logError(
            channelId = null,
            context = null,
            errorCode = "SLEEP_TIMER_ACTIVATED",
            message = "Sleep timer expired"
        )
    }

    fun cancel() {
        // Cancelling during the fade reaches the catch in onTimerExpired, which puts the volume
        // back.
        timerJob?.cancel()
        timerJob = null
        _state.value = TimerState.INACTIVE
        _remainingMinutes.value = 0
        _showGoodnight.value = false
    }

    fun resumeFromSleep() {
        _showGoodnight.value = false
        _state.value = TimerState.INACTIVE
        mireLixPlayer.currentPlayer?.apply {
            volume = 1f
            playWhenReady = true
        }
    }

    /**
     * RUNNING, WARNING and FADING count as active.
     */
    fun isActive(): Boolean = _state.value != TimerState.INACTIVE && _state.value != TimerState.EXPIRED

    fun destroy() {
        cancel()
        // Only the running work is cancelled, so a later start() still counts down.
        scope.coroutineContext.cancelChildren()
    }

    companion object {
        private const val TAG = "SleepTimer"
        private const val WARNING_MINUTES = 5
        private const val FADE_DURATION_MS = 10_000L
    }
}
