/*
 * Checks the demo-time limit on live playback, stored in preferences as milliseconds left. On the
 * phone a spent demo stops a channel from loading at all. On the TV a five-second demo plays and
 * shows its countdown in the overlay, then stops the player and sends every channel to the
 * paywall, leaving the last stream loaded but idle.
 */
package com.mirelix.ui.player

import android.os.Looper
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.mirelix.AppTest
import com.mirelix.ui.components.MireLixTheme
import com.mirelix.ui.navigation.AppNavigation
import com.mirelix.ui.navigation.Screen
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The phone has no sign-in or Paywall gate in front of the player, so the demo limit is what stops live TV there. */
@RunWith(RobolectricTestRunner::class)
class DemoLimitTest : AppTest() {

    @Test
    fun expiredDemoBlocksLivePlayback() {
        // Zero means the demo is used up before launch.
        prefs.edit().putLong("demo_time_left_ms", 0).commit()
        launch(null, "Watch", "Desh News")
        compose.onAllNodesWithText("Desh News")[0].performClick()
        // Two seconds of main-looper time let any delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitForIdle()
        // No media item was ever set, so nothing was loaded at all.
        assertNull(app.mireLixPlayer.currentPlayer?.currentMediaItem)
    }

    /**
     * The TV's start gate sends a viewer without a subscription to the Paywall before any channel, so the
     * player route is composed here with the gate open, as it is for a subscribed start.
     */
    @Test @Config(qualifiers = "television")
    fun tvDemoCountsDownThenStopsAndOpensThePaywallOnEveryChannel() {
        signIn(subscribed = false)
        // Five seconds of demo left.
        prefs.edit().putLong("demo_time_left_ms", 5_000).commit()
        lateinit var nav: NavHostController
        val scenario = launch()
        scenario.onActivity {
            // Opens straight onto the player route for channel 3 through deepLinkRoute and keeps
            // the controller for later navigation.
            it.setContent { MireLixTheme { AppNavigation(rememberNavController().also { n -> nav = n }, deepLinkRoute = Screen.Player.createRoute(3)) } }
        }
        // The channel banner starts with its number.
        waitForText("3 ")
        // Menu, pressed down and up, opens the overlay where the demo countdown is shown.
        scenario.onActivity { a -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_MENU)) } }
        waitForText("ডেমো: 1 মিনিট বাকি")
        // Six seconds outlast the five left, so the demo ends and the paywall appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitForText("Basic")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // Thirty more seconds later the player is still idle.
        assertEquals(Player.STATE_IDLE, app.mireLixPlayer.currentPlayer!!.playbackState)
        // No outside activity was started.
        assertNull(shadowOf(app).nextStartedActivity)

        // Channel 5 is sent to the paywall too.
        compose.runOnUiThread { nav.navigate(Screen.Player.createRoute(5)) }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Basic").fetchSemanticsNodes().isNotEmpty() && nav.currentDestination?.route == Screen.Paywall.route }
        // The media item is still channel 3's stream, so going to channel 5 did not load it.
        assertEquals("https://streams.example/rongin-tv/index.m3u8", app.mireLixPlayer.currentPlayer!!.currentMediaItem!!.localConfiguration!!.uri.toString())
    }
}
