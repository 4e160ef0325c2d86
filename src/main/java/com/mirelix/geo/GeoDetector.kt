package com.mirelix.geo

import android.util.Log
import com.mirelix.data.api.MireLixApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Detects whether the device is in Bangladesh.
 *
 * The app does not assume it is in Bangladesh: the state starts as false and is only
 * changed by a successful lookup.
 */
@Singleton
class GeoDetector @Inject constructor(
    private val api: MireLixApi
) {
    private val _isBangladesh = MutableStateFlow(false)
    val isBangladesh: StateFlow<Boolean> = _isBangladesh.asStateFlow()

    // Wall-clock time of the last successful check; 0 means it has never been checked.
    @Volatile private var lastCheckEpochMs: Long = 0L

    companion object {
        private const val TAG = "GeoDetector"
        private const val RECHECK_INTERVAL_MS = 15 * 60 * 1000L // 15 minutes
    }

    /**
     * Fetches location from the backend and updates the isBangladesh StateFlow
     * when the response is successful.
     */
    suspend fun check() {
        try {
            val response = api.getGeo()
            if (response.isSuccessful) {
                val geo = response.body()
                // Captured before the overwrite so the log can flag a change.
                val wasBd = _isBangladesh.value
                // A successful response with a null body, or a non-Bangladesh result, sets false.
                _isBangladesh.value = geo?.isBangladesh == true
                // Stamped only on success, so after a failure the previous time stays and a
                // recheck remains due.
                lastCheckEpochMs = System.currentTimeMillis()
                Log.w(TAG, "Geo check: country=${geo?.countryCode}, isBD=${_isBangladesh.value}${if (wasBd != _isBangladesh.value) " (CHANGED)" else ""}")
            } else {
                Log.w(TAG, "Geo check failed: HTTP ${response.code()}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Geo check error: ${e.message}")
        }
    }

    /**
     * Returns true if geo has not been checked yet or if more than 15 minutes
     * have passed since the last successful check.
     */
    fun shouldRecheck(): Boolean {
        if (lastCheckEpochMs == 0L) return true
        // Strictly greater than 900,000 ms. Checked at T, this is false at T+15 min and true 1 ms
        // later. A clock set backwards gives a negative gap, so it stays false.
        return System.currentTimeMillis() - lastCheckEpochMs > RECHECK_INTERVAL_MS
    }
}
