/*
 * Runs every active channel from the DAO through the playback router one at a time and publishes
 * per-channel results as state flows for a screen to observe. startSoakTest launches a single
 * coroutine that resets the flows, then for each channel updates the label and progress, calls
 * testChannel, appends the result and pauses 100 ms. testChannel times the routing call and turns
 * either its action or a thrown exception into a ChannelTestResult. The success and failure counts
 * are derived from the results list, so they change only when a result is appended.
 */
package com.mirelix.ui.dev

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.db.dao.ChannelDao
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.player.PlaybackRouter
import com.mirelix.player.strategy.PlaybackAction
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Headless Soak Test ViewModel
 *
 * Iterates through all active channels using PlaybackRouter to determine
 * the correct playback strategy (HLS/WebView/Intent) and logs results.
 */
@HiltViewModel
class SoakTestViewModel @Inject constructor(
    private val channelDao: ChannelDao,
    private val playbackRouter: PlaybackRouter
) : ViewModel() {

    /**
     * One row per tested channel; strategy and actionType are plain labels, and error is set only
     * when routing threw.
     */
    data class ChannelTestResult(
        val channelNumber: Int,
        val channelName: String,
        val strategy: String,
        val actionType: String,
        val durationMs: Long,
        val success: Boolean,
        val error: String? = null
    )

    private val _results = MutableStateFlow<List<ChannelTestResult>>(emptyList())
    val results: StateFlow<List<ChannelTestResult>> = _results.asStateFlow()

    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()

    private val _progress = MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress.asStateFlow()

    private val _currentChannel = MutableStateFlow<String?>(null)
    val currentChannel: StateFlow<String?> = _currentChannel.asStateFlow()

    /**
     * Lazily starts counting on the first collector and keeps going for the ViewModel's life;
     * until then the value is 0.
     */
    val successCount: StateFlow<Int> = _results.map { list -> list.count { it.success } }
        .stateIn(viewModelScope, SharingStarted.Lazily, 0)

    val failureCount: StateFlow<Int> = _results.map { list -> list.count { !it.success } }
        .stateIn(viewModelScope, SharingStarted.Lazily, 0)

    companion object {
        private const val TAG = "SoakTest"
    }

    /**
     * Run the soak test through all active channels.
     */
    fun startSoakTest() {
        // Ignores a second start while a run is in progress, so two loops never append to the same
        // list.
        if (_isRunning.value) return

        viewModelScope.launch {
            _isRunning.value = true
            _results.value = emptyList()
            _progress.value = 0f

            val channels = channelDao.getAllActiveSync()
            Log.d(TAG, "Starting soak test with ${channels.size} channels")

            channels.forEachIndexed { index, channel ->
                _currentChannel.value = "${channel.channelNumber} ${channel.name}"
                // Progress is set before the channel is tested, so with 4 channels it reads 0.25
                // while the first is still routing and 1.0 during the last; an empty list skips
                // the loop and leaves it at 0.
                _progress.value = (index + 1).toFloat() / channels.size

                val result = testChannel(channel)
                // A new list is assigned rather than mutated, so the StateFlow sees an unequal
                // value and emits it.
                _results.value = _results.value + result

                // Small delay between tests
                delay(100)
            }

            _currentChannel.value = null
            _isRunning.value = false
            Log.d(TAG, "Soak test complete: ${_results.value.size} channels tested")
        }
    }

    private suspend fun testChannel(channel: ChannelEntity): ChannelTestResult {
        val startTime = System.currentTimeMillis()
        // Elapsed time is wall-clock milliseconds around the route call, measured in both branches
        // so a failure still reports how long it took.
        return try {
            val routingResult = playbackRouter.route(channel)
            val durationMs = System.currentTimeMillis() - startTime

            val actionType = when (routingResult.action) {
                is PlaybackAction.PlayHls -> "PlayHls"
                is PlaybackAction.PlayInWebView -> "PlayInWebView"
                is PlaybackAction.LaunchIntent -> "LaunchIntent"
                is PlaybackAction.Unavailable -> "Unavailable"
            }

            // A route that resolves to Unavailable is counted as a failure even though no
            // exception was thrown.
            val success = routingResult.action !is PlaybackAction.Unavailable

            Log.d(TAG, "CH ${channel.channelNumber}: $actionType via ${routingResult.strategyName} (${durationMs}ms)")

            ChannelTestResult(
                channelNumber = channel.channelNumber,
                channelName = channel.name,
                strategy = routingResult.strategyName,
                actionType = actionType,
                durationMs = durationMs,
                success = success
            )
        } catch (e: Exception) {
            val durationMs = System.currentTimeMillis() - startTime
            Log.e(TAG, "CH ${channel.channelNumber}: ERROR ${e.message}")

            ChannelTestResult(
                channelNumber = channel.channelNumber,
                channelName = channel.name,
                strategy = "error",
                actionType = "Error",
                durationMs = durationMs,
                success = false,
                error = e.message
            )
        }
    }
}
