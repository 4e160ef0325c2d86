package com.mirelix.ui.player

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.mirelix.AppTest
import java.time.Duration
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The phone has no sign-in or Paywall gate in front of the player, so the demo limit is what stops live TV there. */
@RunWith(RobolectricTestRunner::class)
class DemoLimitTest : AppTest() {

    @Test
    fun expiredDemoBlocksLivePlayback() {
        prefs.edit().putLong("demo_time_left_ms", 0).commit()
        launch(null, "Watch", "Desh News")
        compose.onAllNodesWithText("Desh News")[0].performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitForIdle()
        assertNull(app.mireLixPlayer.currentPlayer?.currentMediaItem)
    }
}
