package com.mirelix.crash

import android.app.Application
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.mirelix.data.db.dao.CrashStateDao
import com.mirelix.data.db.dao.ErrorQueueDao
import com.mirelix.data.db.entities.ErrorQueueEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Checks for crash recovery state on app launch.
 * Detects crash loops to prevent infinite restarts.
 */
@Singleton
class CrashRecoveryManager @Inject constructor(
    private val application: Application,
    private val crashStateDao: CrashStateDao,
    private val errorQueueDao: ErrorQueueDao,
    private val crashHandler: CrashHandler
) {
    companion object {
        private const val TAG = "CrashRecovery"
        /**
         * Must equal CrashHandler's threshold, so the count at which it stops auto-restarting is
         * the one treated here as a loop.
         */
        private const val CRASH_LOOP_THRESHOLD = 3
    }

    /** Result of initialization check */
    data class RecoveryState(
        val crashDetected: Boolean,
        val lastChannelId: String?,
        val isCrashLoop: Boolean
    )

    /**
     * Installs the crash handler and evaluates the stored crash state,
     * exposing the result through [recoveryState].
     */
    fun initialize() {
        /**
         * The handler is installed before the stored state is read, so a crash during recovery is
         * still recorded.
         */
        crashHandler.install()

        val state = crashStateDao.get()

        /**
         * A row whose flag was already cleared counts as a normal launch, whatever its stored
         * count.
         */
        if (state == null || !state.crashFlag) {
            // No crash — normal launch
            _recoveryState = RecoveryState(
                crashDetected = false,
                lastChannelId = null,
                isCrashLoop = false
            )
            return
        }

        Log.w(TAG, "Crash recovery: flag detected, last channel=${state.lastChannelId}")

        val isCrashLoop = state.crashCount5Min >= CRASH_LOOP_THRESHOLD
        val recoveryState = RecoveryState(
            crashDetected = true,
            lastChannelId = state.lastChannelId,
            isCrashLoop = isCrashLoop
        )
        /**
         * This is set before queuing and toasts, so the state is exposed even if the insert fails.
         */
        _recoveryState = recoveryState

        // Queue crash info to error queue for diagnostics (mirelix.db refuses the main thread)
        try {
            runBlocking(Dispatchers.IO) { errorQueueDao.insert(
                ErrorQueueEntity(
                    errorCode = if (isCrashLoop) "CRASH_LOOP_DETECTED" else "APP_CRASH",
                    channelId = state.lastChannelId,
                    message = "App crash detected on recovery. Count in 5min: ${state.crashCount5Min}",
                    contextJson = Gson().toJson(mapOf("stack_trace" to state.lastCrashStackTrace?.take(500)?.replace("\"", "'"))),
                    resolutionAttempted = if (isCrashLoop) "crash_loop_stop" else "auto_restart",
                    resolutionOutcome = if (isCrashLoop) "awaiting_manual_restart" else "recovering",
                    timestamp = System.currentTimeMillis()
                )
            ) }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to queue crash error", e)
        }

        // Crash loop asks the user to restart; otherwise report the automatic restart
        if (isCrashLoop) {
            Toast.makeText(application, "অনুগ্রহ করে অ্যাপ রিস্টার্ট করুন", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(application, "অ্যাপ পুনরায় চালু হয়েছে", Toast.LENGTH_SHORT).show()
        }

        // Clear crash flag so we don't re-enter loop
        crashStateDao.clearCrashFlag()
    }

    /** Check if we should skip splash and go directly to player */
    fun shouldSkipSplash(): Boolean {
        // This is null until initialize() runs, so earlier calls return false.
        val state = _recoveryState ?: return false
        return state.crashDetected && !state.isCrashLoop
    }

    /** Channel number for auto-resume; not resolved, always null */
    fun getRecoveryChannelNumber(): Int? {
        return null
    }

    /**
     * Written only by initialize().
     */
    private var _recoveryState: RecoveryState? = null
    val recoveryState: RecoveryState? get() = _recoveryState
}
