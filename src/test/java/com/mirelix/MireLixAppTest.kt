package com.mirelix

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MireLixAppTest {

    private val app = ApplicationProvider.getApplicationContext<MireLixApp>()
    private val prefs = app.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)

    @Test
    fun startInstallsCrashHandlerAndChannelsAndOutlivesTheTokenFailure() {
        assertEquals("com.mirelix.crash.CrashHandler", Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.substringBefore('$'))
        assertFalse(app.crashRecoveryManager.recoveryState!!.crashDetected)
        assertNotNull(NotificationManagerCompat.from(app).getNotificationChannel("reminders"))
        idleUntil { ShadowLog.getLogsForTag("MireLixApp").any { it.msg == "Failed to get FCM token" } }
        assertNull(prefs.getString("fcm_token", null))
    }

    @Test
    fun pollsRemoteCommandsOnlyWhenPaired() {
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
        prefs.edit().putString("paired_phone_device_id", "phone-1").putString("device_id", "tv-1").apply()
        server.enqueue(MockResponse().setBody("{\"data\":[]}"))
        app.onCreate() // the next start, now paired
        assertEquals("/api/remote/commands?device_id=tv-1", server.takeRequest(5, TimeUnit.SECONDS)?.path)
        app.remoteCommandRepository.stopPolling()
    }

    companion object {
        private val server = MockWebServer()

        @BeforeClass @JvmStatic
        fun startServer() {
            server.start()
            System.setProperty("mirelix.apiBaseUrl", server.url("/").toString())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("mirelix.apiBaseUrl")
            server.shutdown()
        }
    }
}
