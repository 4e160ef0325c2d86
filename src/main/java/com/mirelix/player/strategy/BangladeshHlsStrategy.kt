package com.mirelix.player.strategy

import android.util.Log
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.geo.GeoDetector
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Plays pre-configured Bangladesh-only HLS URLs for HYBRID channels.
 * Has a circuit breaker to avoid hammering a failing BD host.
 * The feature is currently switched off, so [canPlay] always reports false.
 */
@Singleton
class BangladeshHlsStrategy @Inject constructor(
    private val geoDetector: GeoDetector,
) : PlaybackStrategy {

    override val name = "BangladeshHls"

    // Circuit breaker state: tracks consecutive failures for BD HLS endpoints
    @Volatile private var consecutiveFailures = 0
    @Volatile private var circuitOpenUntil = 0L

    companion object {
        private const val TAG = "PlaybackStrategy"
        private const val CIRCUIT_BREAKER_THRESHOLD = 2
        private const val CIRCUIT_BREAKER_COOLDOWN_MS = 5 * 60_000L // 5 minutes
    }

    /**
     * Returns false for every channel; the feature flag, geo check and URL check only feed the log
     * line and never change the result.
     */
    override suspend fun canPlay(channel: ChannelEntity): Boolean {
        val featureOn = false
        val bd = geoDetector.isBangladesh.value
        val hasBdUrl = !channel.bdStreamUrl.isNullOrBlank()
        Log.w(TAG, "[$name] canPlay CH ${channel.channelNumber}: feature=$featureOn isBD=$bd bdUrl=$hasBdUrl → false")
        return false
    }

    override suspend fun getPlaybackAction(channel: ChannelEntity): PlaybackAction? {
        // A null bdStreamUrl yields no action.
        val url = channel.bdStreamUrl ?: return null
        Log.w(TAG, "[$name] BD HLS for CH ${channel.channelNumber}: $url")
        return PlaybackAction.PlayHls(url, true)
    }

    /** Call when a BD HLS stream fails to play — feeds the circuit breaker */
    fun reportFailure() {
        consecutiveFailures++
        if (consecutiveFailures >= CIRCUIT_BREAKER_THRESHOLD) {
            // The circuit stays open for 300 s (5 × 60,000 ms) from the latest qualifying failure.
            circuitOpenUntil = System.currentTimeMillis() + CIRCUIT_BREAKER_COOLDOWN_MS
            Log.w(TAG, "[$name] Circuit breaker TRIPPED after $consecutiveFailures failures. " +
                "HYBRID channels will skip BD streams for ${CIRCUIT_BREAKER_COOLDOWN_MS / 1000}s")
        }
    }

    /** Call when a BD HLS stream starts playing successfully — resets the breaker */
    fun reportSuccess() {
        if (consecutiveFailures > 0) {
            Log.w(TAG, "[$name] Stream succeeded, resetting circuit breaker (was $consecutiveFailures failures)")
        }
        // Clearing both fields means the next failure starts counting from one again.
        consecutiveFailures = 0
        circuitOpenUntil = 0L
    }

    private fun isCircuitOpen(): Boolean {
        // A zero deadline means the circuit is closed.
        if (circuitOpenUntil == 0L) return false
        // Strict comparison keeps the circuit open at the exact deadline millisecond.
        if (System.currentTimeMillis() > circuitOpenUntil) {
            // Cooldown expired — allow one retry (half-open state)
            Log.w(TAG, "[$name] Circuit breaker cooldown expired, half-open for testing")
            // The failure count is reset too, so it again takes two failures, not one, to reopen
            // the circuit.
            circuitOpenUntil = 0L
            consecutiveFailures = 0
            return false
        }
        return true
    }
}
