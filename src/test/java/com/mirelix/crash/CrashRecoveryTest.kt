package com.mirelix.crash

import android.app.AlarmManager
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.Strictness
import com.mirelix.di.DatabaseModule
import java.security.Permission
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashRecoveryTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val crashDao = DatabaseModule.provideCrashDatabase(app).crashStateDao()
    private val errorDao = DatabaseModule.provideDatabase(app).errorQueueDao()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private var handedOver = 0

    /** The handler ends with System.exit(1); the security manager turns that into an exception. */
    @Before
    fun install() {
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> handedOver++ }
        CrashHandler(app, crashDao).install()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
    }

    @After
    fun restore() {
        System.setSecurityManager(null)
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /** Crashes once; true when the handler scheduled a restart of MainActivity. */
    private fun crash(): Boolean {
        val exit = assertThrows(SecurityException::class.java) {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        }
        assertEquals("exit 1", exit.message)
        val alarm = alarms.nextScheduledAlarm ?: return false
        assertEquals("com.mirelix.MainActivity", shadowOf(alarm.operation).savedIntent.component!!.className)
        return true
    }

    private fun nextLaunch() = CrashRecoveryManager(app, crashDao, errorDao, CrashHandler(app, crashDao)).apply { initialize() }

    @Test
    fun crashSchedulesRestartAndNextLaunchReportsIt() {
        assertTrue(crash())
        val recovery = nextLaunch()
        assertTrue(recovery.shouldSkipSplash())
        assertFalse(crashDao.get()!!.crashFlag)
        val entry = runBlocking { errorDao.getPending() }.single()
        assertEquals("APP_CRASH", entry.errorCode)
        assertEquals("auto_restart", entry.resolutionAttempted)
        val trace = GsonBuilder().setStrictness(Strictness.STRICT).create().fromJson(entry.contextJson, JsonObject::class.java)["stack_trace"].asString
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom\n\tat "))
        assertFalse(nextLaunch().recoveryState!!.crashDetected)
    }

    @Test
    fun crashLoopStopsRestartingAndHandsOver() {
        assertTrue(crash())
        assertTrue(crash())
        assertEquals(0, handedOver)
        assertFalse(crash())
        assertEquals(1, handedOver)
        val recovery = nextLaunch()
        assertTrue(recovery.recoveryState!!.isCrashLoop)
        assertFalse(recovery.shouldSkipSplash())
        assertEquals("CRASH_LOOP_DETECTED", runBlocking { errorDao.getPending() }.single().errorCode)
    }
}
