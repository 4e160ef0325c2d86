/*
 * Drives the push service through a running service instance. Data messages go in through
 * onMessageReceived, and the results are read from the shadow notification manager and from the
 * stored preferences. A reminder push must post one notification whose tap opens the main activity
 * on that channel's player route, and token or unknown pushes must post nothing.
 */
package com.mirelix.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.mirelix.ui.navigation.Screen
import com.mirelix.util.AppDeepLink
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FCMServiceTest {

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Robolectric runs the service's creation lifecycle, so it is ready to receive messages.
     */
    private val service = Robolectric.setupService(FCMService::class.java)

    /**
     * Builds a data-only message, the only kind these tests send.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build())

    @Test
    fun reminderPushOpensItsChannel() {
        push("type" to "reminder", "id" to "r1", "programme_title" to "Evening News", "channel_name" to "Nine",
            "start_time" to "20:00", "channel_number" to "9")
        val notification = notifications.allNotifications.single()
        assertEquals("Evening News", notification.extras.getString(Notification.EXTRA_TITLE))
        // The body joins channel name and start time with " · ".
        assertEquals("Nine · 20:00", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.mirelix.MainActivity", tap.component!!.className)
        // The tap intent must resolve to the player route for channel 9, taken from
        // channel_number.
        assertEquals(Screen.Player.createRoute(9), AppDeepLink.resolveRoute(tap))
    }

    @Test
    fun newTokenIsKeptAndOtherPushesAreIgnored() {
        service.onNewToken("token-1")
        // The new token is written to "fcm_token" in the app's shared preferences.
        assertEquals("token-1", app.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE).getString("fcm_token", null))
        push("type" to "promo", "programme_title" to "Sale")
        // Only "reminder" pushes post anything, so a promo leaves the tray empty.
        assertEquals(0, notifications.size())
    }
}
