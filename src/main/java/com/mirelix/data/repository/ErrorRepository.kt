package com.mirelix.data.repository

import android.content.SharedPreferences
import android.util.Log
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.ClientError
import com.mirelix.data.api.models.ClientErrorBatchRequest
import com.mirelix.data.db.dao.ErrorQueueDao
import com.mirelix.data.db.entities.ErrorQueueEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Queues error events locally until flushed to the backend.
 */
@Singleton
class ErrorRepository @Inject constructor(
    private val api: MireLixApi,
    private val errorQueueDao: ErrorQueueDao,
    private val prefs: SharedPreferences
) {

    private fun getDeviceId(): String {
        // Reports "unknown" until a device_id has been stored.
        return prefs.getString("device_id", "unknown") ?: "unknown"
    }

    /**
     * Adds an error to the local queue.
     *
     * @param errorCode  One of the defined error types
     * @param message    Human-readable detail
     * @param channelId  Channel UUID if applicable, or null
     * @param contextJson Extra context as JSON string
     */
    suspend fun queueError(
        errorCode: String,
        message: String,
        channelId: String? = null,
        contextJson: String? = null,
        resolutionAttempted: String? = null,
        resolutionOutcome: String? = null
    ) {
        errorQueueDao.insert(
            ErrorQueueEntity(
                errorCode = errorCode,
                channelId = channelId,
                message = message,
                contextJson = contextJson,
                resolutionAttempted = resolutionAttempted,
                resolutionOutcome = resolutionOutcome
            )
        )
    }

    /**
     * Picks up to 50 pending errors and sends them to the backend.
     *
     * Only deletes entries after a SUCCESSFUL POST. On a failed POST:
     * - entries remain in queue for next retry
     * - returns false
     */
    suspend fun flushErrors(): Boolean {
        // At most 50 entries go per call, and any remainder waits for the next flush.
        val pending = errorQueueDao.getPending(limit = 50)
        if (pending.isEmpty()) return true

        // Sharing counts as enabled when the preference was never set. When it is off, the batch
        // is deleted unsent.
        if (prefs.getBoolean("share_diagnostics", true)) {
            val errors = pending.map { it.toClientError() }
            val request = ClientErrorBatchRequest(errors = errors, deviceId = getDeviceId())
            return try {
                val response = api.reportErrors(request)
                if (response.isSuccessful) {
                    // Deletes only the ids that were sent, so errors queued during the request
                    // stay for the next flush.
                    errorQueueDao.deleteByIds(pending.map { it.id })
                    true
                } else {
                    // POST failed — entries stay in DB for retry
                    false
                }
            } catch (_: Exception) {
                // Request failed — entries stay in DB for retry
                false
            }
        }
        // If sharing is disabled, delete them locally but don't send
        errorQueueDao.deleteByIds(pending.map { it.id })
        // True covers both a sent batch and a discarded one, so callers cannot tell them apart.
        return true
    }
}

/**
 * Converts a queued error entity to the ClientError API model for batch submission.
 * The contextJson string is parsed back into a map.
 */
private fun ErrorQueueEntity.toClientError(): ClientError {
    val ctx: Map<String, Any>? = if (!contextJson.isNullOrBlank()) {
        try {
            // Malformed context becomes null so one bad entry cannot block the batch. Gson reads
            // JSON numbers in a Map<String, Any> as Double.
            Gson().fromJson(contextJson, object : TypeToken<Map<String, Any>>() {}.type)
        } catch (e: Exception) {
            Log.w("ErrorRepository", "Failed to parse contextJson: ${e.message}")
            null
        }
    } else null

    // Format timestamp as ISO 8601 in UTC
    val isoTimestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        // The literal 'Z' is correct only because the zone is forced to UTC; timestamp 0 formats
        // as "1970-01-01T00:00:00.000Z".
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(Date(timestamp))

    return ClientError(
        errorCode = errorCode,
        channelId = channelId,
        message = message,
        context = ctx,
        resolutionAttempted = resolutionAttempted,
        resolutionOutcome = resolutionOutcome,
        timestamp = isoTimestamp
    )
}
