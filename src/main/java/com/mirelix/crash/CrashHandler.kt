/*
 * Replaces the process-wide uncaught exception handler, and install must be called before any
 * crash can be caught. On a crash it records a single crash-state row, then schedules a relaunch
 * through AlarmManager unless too many crashes fell inside the window. The handler that was in
 * place before install is kept and is called only in the crash-loop case. updateLastChannel writes
 * into the same row, and each crash carries that channel forward. The finally block kills the
 * process on every path, including after the earlier handler returns and after a failure while
 * recording.
 */
package com.mirelix.crash

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.mirelix.data.db.dao.CrashStateDao
import com.mirelix.data.db.entities.CrashStateEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Global uncaught exception handler.
 * Schedules an app restart one second after a crash.
 * Detects crash loops (3 crashes in 5 minutes) and stops auto-restart.
 */
@Singleton
class CrashHandler @Inject constructor(
    private val application: Application,
    private val crashStateDao: CrashStateDao
) {
    companion object {
        private const val TAG = "CrashHandler"
        private const val RESTART_DELAY_MS = 1000L
        private const val CRASH_LOOP_THRESHOLD = 3
        private const val CRASH_LOOP_WINDOW_MS = 5 * 60 * 1000L // 5 minutes
    }

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleCrash(thread, throwable)
        }
        Log.d(TAG, "Crash handler installed")
    }

    private fun handleCrash(thread: Thread, throwable: Throwable) {
        try {
            Log.e(TAG, "CRASH on thread ${thread.name}", throwable)

            val now = System.currentTimeMillis()
            val stackTrace = throwable.stackTraceToString()

            // Update crash state
            val existing = crashStateDao.get()
            // The count resets to 1 when no row exists or the last crash was 5 minutes ago or
            // more. For example, a stored count of 2 with the last crash 3 minutes ago gives 3,
            // which reaches the threshold.
            val newCount = if (existing != null && now - existing.crashTimestamp < CRASH_LOOP_WINDOW_MS) {
                existing.crashCount5Min + 1
            } else {
                1
            }

            // The fixed id 1 means upsert replaces one shared row. The earlier lastChannelId is
            // copied so that a crash does not erase the channel stored for recovery.
            val crashState = CrashStateEntity(
                id = 1,
                lastChannelId = existing?.lastChannelId,
                crashFlag = true,
                crashTimestamp = now,
                crashCount5Min = newCount,
                lastCrashStackTrace = stackTrace.take(4000) // Limit size
            )

            // Save synchronously before process dies
            crashStateDao.upsert(crashState)

            // Check for crash loop
            if (newCount >= CRASH_LOOP_THRESHOLD) {
                Log.e(TAG, "CRASH LOOP DETECTED: $newCount crashes in 5 min")
                // Don't schedule restart — hand over to the default handler
                defaultHandler?.uncaughtException(thread, throwable)
                return
            }

            // Schedule restart
            scheduleRestart()

        } catch (e: Exception) {
            Log.e(TAG, "Error in crash handler", e)
        } finally {
            // Kill the process
            Process.killProcess(Process.myPid())
            System.exit(1)
        }
    }

    private fun scheduleRestart() {
        try {
            val packageManager = application.packageManager
            val launchIntent = packageManager.getLaunchIntentForPackage(application.packageName)

            if (launchIntent != null) {
                // CLEAR_TASK only takes effect together with NEW_TASK. NEW_TASK is also needed to
                // start an activity from the application context.
                launchIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                )

                val pendingIntent = PendingIntent.getActivity(
                    application,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )

                val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // ELAPSED_REALTIME counts from boot, so wall-clock changes do not shift the
                // one-second delay, and the alarm does not wake a sleeping device.
                alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + RESTART_DELAY_MS,
                    pendingIntent
                )

                Log.d(TAG, "Restart scheduled in 1 second")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to schedule restart", e)
        }
    }

    /** Update last playing channel for crash recovery */
    fun updateLastChannel(channelId: String) {
        // Failures are logged and swallowed, so a storage error never reaches the caller.
        try {
            crashStateDao.updateLastChannel(channelId)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update last channel", e)
        }
    }
}
