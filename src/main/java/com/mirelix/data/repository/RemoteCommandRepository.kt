/*
 * Polls the server for remote-control commands addressed to this device and republishes them as
 * typed RemoteCommand values on a shared flow. startPolling runs one loop on an IO scope that
 * fetches, parses each entry with parseCommand and emits it, while stopPolling and destroy cancel
 * that loop. Pairing and device ID are read from SharedPreferences.
 */
package com.mirelix.data.repository

import android.content.SharedPreferences
import android.util.Log
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.RemoteCommandData
import com.mirelix.ui.settings.RemoteCommand
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Singleton
class RemoteCommandRepository @Inject constructor(
    private val api: MireLixApi,
    private val prefs: SharedPreferences,
    private val gson: Gson
) {
    companion object {
        private const val TAG = "RemoteCommandRepo"
        private const val KEY_PAIRED_PHONE_ID = "paired_phone_device_id"
        /**
         * The wait comes after each request, so the gap between polls is the request time plus 1.5
         * seconds.
         */
        private const val POLL_INTERVAL_MS = 1500L
    }

    /**
     * With no replay, commands emitted while nobody collects are lost; the extra buffer lets emit
     * return at once until 20 commands are waiting on slow collectors.
     */
    private val _commands = MutableSharedFlow<RemoteCommand>(extraBufferCapacity = 20)
    val commands: SharedFlow<RemoteCommand> = _commands.asSharedFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pollJob: Job? = null

    val isPaired: Boolean get() = prefs.getString(KEY_PAIRED_PHONE_ID, null).isNullOrBlank().not()
    private val deviceId: String get() = prefs.getString("device_id", "") ?: ""

    fun startPolling() {
        // Only one poll loop runs at a time, so a second call while it is active does nothing.
        if (pollJob?.isActive == true) return
        // isPaired is checked only here, so unpairing later does not stop a loop that is already
        // running.
        if (!isPaired || deviceId.isBlank()) return

        pollJob = scope.launch {
            Log.d(TAG, "Started remote command polling")
            while (isActive) {
                try {
                    // deviceId is a getter, so each request uses the value stored at that moment.
                    val response = api.getRemoteCommands(deviceId)
                    if (response.isSuccessful) {
                        val data = response.body()?.data ?: emptyList()
                        for (item in data) {
                            val command = parseCommand(item)
                            if (command != null) {
                                _commands.emit(command)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Network and parsing errors are logged, and the loop carries on to the next
                    // poll.
                    Log.d(TAG, "Command poll error: ${e.message}")
                }
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    fun destroy() {
        stopPolling()
        // Only the running work is cancelled, so a later startPolling still polls.
        scope.coroutineContext.cancelChildren()
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseCommand(data: RemoteCommandData): RemoteCommand? {
        return try {
            // Gson turns JSON numbers in a generic map into Double, so
            // {"type":"channel","number":7} yields 7.0, which becomes Channel(7).
            val map = gson.fromJson(data.command, Map::class.java) as Map<String, Any>
            // An unknown or missing type gives null, and for volume or dpad a missing direction
            // returns null from the whole function.
            when (map["type"] as? String) {
                "volume" -> RemoteCommand.Volume(map["direction"] as? String ?: return null)
                "ok" -> RemoteCommand.Ok
                "back" -> RemoteCommand.Back
                "dpad" -> RemoteCommand.Dpad(map["direction"] as? String ?: return null)
                "channel" -> RemoteCommand.Channel((map["number"] as? Double)?.toInt() ?: return null)
                "play_pause" -> RemoteCommand.PlayPause
                else -> null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse command: ${data.command}", e)
            null
        }
    }
}
