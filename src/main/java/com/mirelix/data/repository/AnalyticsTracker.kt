package com.mirelix.data.repository

import android.util.Log

import com.mirelix.data.api.MireLixApi

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Fire-and-forget analytics event tracker.
 * Sends events to the MireLix API. 
 */
@Singleton
class AnalyticsTracker @Inject constructor(
    private val api: MireLixApi
) {
    /**
     * SupervisorJob keeps one failed event from cancelling the shared scope. The scope is never
     * cancelled, so it lives as long as this singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        private const val TAG = "Analytics"
    }

    /**
     * Track an analytics event with optional properties.
     * Non-blocking - failures are logged but never crash the app.
     */
    fun track(eventName: String, properties: Map<String, Any> = emptyMap()) {
        scope.launch {
            try {
                val body = mutableMapOf<String, Any>("event_name" to eventName)
                // The "properties" key is left out entirely when no properties are given.
                if (properties.isNotEmpty()) body["properties"] = properties
                api.trackEvent(body)
            } catch (e: Exception) {
                Log.d(TAG, "Analytics event '$eventName' failed: ${e.message}")
            }
        }
    }
}
