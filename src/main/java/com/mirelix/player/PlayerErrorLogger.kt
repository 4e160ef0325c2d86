/*
 * Writes player errors, recovery successes and channel switches as rows in an error queue, without
 * blocking the caller. Both convenience methods build their arguments and pass them to logError.
 * logError launches the insert on an IO scope with a SupervisorJob, so one failed insert does not
 * cancel later ones. After destroy cancels that scope, later calls insert nothing.
 */
package com.mirelix.player

import android.content.SharedPreferences
import android.util.Log
import com.mirelix.data.db.dao.ErrorQueueDao
import com.mirelix.data.db.entities.ErrorQueueEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Singleton
class PlayerErrorLogger @Inject constructor(
    private val prefs: SharedPreferences,
    private val errorQueueDao: ErrorQueueDao
) {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Read once on first use and cached, so later changes to the preference are not seen. A
     * missing value becomes "unknown".
     */
    private val deviceId by lazy { prefs.getString("device_id", null) ?: "unknown" }

    // Escapes characters that would break out of a JSON string literal
    private fun jsonEscape(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"")

    fun logError(
        channelId: String?,
        errorCode: String,
        message: String,
        resolutionAttempted: String? = null,
        resolutionOutcome: String? = null,
        context: Map<String, String>? = null
    ) {
        // Returns at once; rows may be inserted in a different order from the calls.
        scope.launch {
            try {
                // A given map becomes a flat JSON object, e.g. {"to_channel":"7"}, and an empty
                // map gives {}. The device id is added only when no map is passed.
                val contextJson = context?.entries?.joinToString(",", "{", "}") { (k, v) ->
                    "\"${jsonEscape(k)}\":\"${jsonEscape(v)}\""
                } ?: "{\"device_id\":\"${jsonEscape(deviceId)}\"}"

                errorQueueDao.insert(
                    ErrorQueueEntity(
                        errorCode = errorCode,
                        channelId = channelId,
                        message = message,
                        contextJson = contextJson,
                        resolutionAttempted = resolutionAttempted,
                        resolutionOutcome = resolutionOutcome,
                        timestamp = System.currentTimeMillis()
                    )
                )
            } catch (e: Exception) {
                // The error is only logged here, so the caller never learns the row was lost.
                Log.e("PlayerErrorLogger", "Failed to queue error: ${e.message}")
            }
        }
    }

    fun logRecoverySuccess(channelId: String?, recoveredFrom: String) {
        // Stored with outcome "success" and the source repeated as the attempted resolution.
        logError(
            channelId = channelId,
            errorCode = "RECOVERY_SUCCESS",
            message = "Playback recovered from: $recoveredFrom",
            resolutionAttempted = recoveredFrom,
            resolutionOutcome = "success"
        )
    }

    fun logChannelSwitch(
        fromChannelId: String?,
        toChannelId: String,
        qualityPlayed: String?,
        wasAudioOnly: Boolean,
        durationWatched: Long?
    ) {
        logError(
            channelId = fromChannelId,
            errorCode = "CHANNEL_SWITCH",
            message = "Switched to channel $toChannelId",
            context = buildMap {
                put("to_channel", toChannelId)
                // Null optional values leave their keys out rather than storing "null".
                if (qualityPlayed != null) put("quality_played", qualityPlayed)
                put("was_audio_only", wasAudioOnly.toString())
                if (durationWatched != null) put("duration_watched_ms", durationWatched.toString())
            }
        )
    }

    fun destroy() {
        scope.cancel()
    }
}
