/*
 * Counts down the demo allowance in one-second ticks. The milliseconds left are kept in
 * preferences, and the rounded-up minutes are published through state.
 */
package com.mirelix.player

import android.content.SharedPreferences
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The demo limit on live TV. The time left lives in prefs and each second is charged before it
 * is watched, so no restart, new screen or new instance gives time back.
 */
class DemoTimer @Inject constructor(
    private val prefs: SharedPreferences
) {
    sealed class DemoState {
        object Inactive : DemoState()
        data class Active(val minutesRemaining: Int) : DemoState()
        object Expired : DemoState()
    }

    /**
     * Stays Inactive until start's first pass. If the time is already used up, start moves it
     * straight to Expired.
     */
    private val _state = MutableStateFlow<DemoState>(DemoState.Inactive)
    val state: StateFlow<DemoState> = _state.asStateFlow()

    /**
     * Reads preferences directly, so it is correct before start runs. A missing key counts as the
     * full 30 minutes.
     */
    val isExpired: Boolean get() = prefs.getLong(KEY_LEFT_MS, DEMO_MS) <= 0

    /**
     * Each call launches its own loop, so two running loops would each charge a second per tick.
     */
    fun start(scope: CoroutineScope) {
        scope.launch {
            while (true) {
                val left = prefs.getLong(KEY_LEFT_MS, DEMO_MS)
                if (left <= 0) break
                // Rounds up to whole minutes: 90,000 ms gives (90,000 + 59,999) / 60,000 = 2, and
                // Active(1) appears only from 60,000 ms down.
                _state.value = DemoState.Active(((left + MINUTE_MS - 1) / MINUTE_MS).toInt())
                // The tick is written before the delay, so cancelling the scope in mid-second
                // still leaves that second charged.
                prefs.edit().putLong(KEY_LEFT_MS, left - TICK_MS).apply()
                delay(TICK_MS)
            }
            _state.value = DemoState.Expired
        }
    }

    companion object {
        private const val KEY_LEFT_MS = "demo_time_left_ms"
        private const val MINUTE_MS = 60_000L
        private const val TICK_MS = 1_000L
        private const val DEMO_MS = 30 * MINUTE_MS
    }
}
