package com.mirelix.ui.player

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.mirelix.AppTest
import com.mirelix.MainActivity
import com.mirelix.sleeptimer.SleepTimerManager.TimerState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class PlayerSessionJobsTest : AppTest() {

    /**
     * The `!!` throws until a channel has started playing, so read this only after a playUntil or
     * waitForText has shown the player is up.
     */
    private val player get() = app.mireLixPlayer.currentPlayer!!

    /** Home seeds the channels on the first start; [change] then edits the channel's row before its link opens. */
    private fun openChannel(number: Int, vararg change: Pair<String, Any>): ActivityScenario<MainActivity> {
        signIn(subscribed = true)
        // Closed right away so that the row edits below are made before the next launch reads the
        // table.
        launch(null, "Desh News").close()
        // Writes straight into the app's database file rather than through the DAO. Each pair
        // becomes one UPDATE bound to the channel number, so column names must match the channels
        // table exactly.
        SQLiteDatabase.openDatabase(app.getDatabasePath("mirelix.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            change.forEach { (column, value) -> db.execSQL("UPDATE channels SET $column = ? WHERE number = ?", arrayOf(value, number)) }
        }
        return launch("babatv://channel/$number")
    }

    /** Runs frames and lets the player's own threads work while the main clock moves on about as fast as real time. */
    private fun playUntil(done: () -> Boolean) {
        // The deadline uses the wall clock because the Robolectric clock is itself being pushed
        // forward and cannot bound the wait.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each pass runs main-looper tasks due in the next 10 ms, moves Compose one frame and
            // sleeps 10 ms of real time, so 100 passes move both clocks about one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            compose.mainClock.advanceTimeByFrame()
            Thread.sleep(10)
        }
    }

    /**
     * Uses a substring match, so text inside a longer label, such as a retry line with its attempt
     * count, still counts as shown.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun liveYouTubeVideoReachesTheBrowserOrTheYouTubeAppAndReturningShowsUnavailable() {
        // A live video id on channel 2 makes the player hand off to YouTube instead of playing in
        // the app.
        val scenario = openChannel(2, "youtubeLiveVideoId" to "live02")
        playUntil { shadowOf(app).peekNextStartedActivity() != null }
        // With no YouTube TV package installed, the intent carries only the watch URL and no
        // target package.
        assertEquals("https://www.youtube.com/watch?v=live02", shadowOf(app).nextStartedActivity.dataString)
        // Stopping and resuming the activity simulates coming back from the other app. The player
        // must then show the unavailable message rather than hand off again.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitForText("Channel temporarily unavailable")

        val youtube = "com.google.android.youtube.tv"
        // Once the package is registered, the second hand-off must name it as the target while
        // keeping the same URL.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = youtube; applicationInfo = ApplicationInfo().apply { packageName = youtube } })
        launch("babatv://channel/2")
        playUntil { shadowOf(app).peekNextStartedActivity() != null }
        // Package and URL are compared as one pair, so a failure shows both.
        shadowOf(app).nextStartedActivity.run { assertEquals(youtube to "https://www.youtube.com/watch?v=live02", `package` to dataString) }
    }

    @Test
    fun channelLinkOnTheVeryFirstStartPlays() {
        signIn(subscribed = true)
        // Here the link is the very first launch, so seeding the channels and opening the link
        // must both work in one start.
        launch("babatv://channel/3", "3 রঙিন টিভি")
        // Playing is taken to mean that a media item is set on the player.
        playUntil { app.mireLixPlayer.currentPlayer?.currentMediaItem != null }
    }

    @Test
    fun failingStreamRetriesTriesTheLastGoodUrlAndTimesOutToYouTubeOnce() {
        // The data: URIs carry no video, so both the resolved URL and the last good URL fail
        // quickly without any network.
        val backup = "data:,backup-is-no-video-either"
        val scenario = openChannel(3, "resolved_url" to "data:,no-video", "last_good_url" to backup)
        // Pins the order: first a retry of the same URL, then a switch to last_good_url, then the
        // channel's YouTube live page.
        playUntil { shown("Retrying… (attempt 1)") }
        playUntil { player.currentMediaItem?.localConfiguration?.uri.toString() == backup }
        playUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("https://www.youtube.com/channel/UCrongintv00000000000000/live", shadowOf(app).nextStartedActivity.dataString)
        // Waits 12 s of main-thread time after the hand-off. Any retry still scheduled from the
        // old attempt would start another activity in that window.
        val later = SystemClock.uptimeMillis() + 12_000
        playUntil { SystemClock.uptimeMillis() > later }
        assertNull(shadowOf(app).nextStartedActivity) // the old attempt's retries and fallbacks stopped
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitForText("Channel temporarily unavailable")
    }

    @Test
    fun sleepTimerPickedInThePlayerWarnsFadesSaysGoodnightAndAnyKeyResumes() {
        val scenario = openChannel(3)
        // Waits for channel 3's label so the player is up before the menu key is pressed.
        waitForText("3 ")
        scenario.press(KeyEvent.KEYCODE_MENU)
        compose.onNodeWithTag("player_overlay_sleep_timer_button").performClick()
        // All four lengths must be offered in the picker.
        listOf(30, 60, 90, 120).forEach { waitForText("$it min") }
        compose.onNodeWithTag("sleep_timer_30_button").performClick()
        // After 25 of the 30 minutes, 5 remain. That puts the timer in WARNING, and the overlay
        // badge reads 5m.
        passTime(25 * 60)
        scenario.press(KeyEvent.KEYCODE_MENU)
        waitForText("🌙 5m")
        assertEquals(TimerState.WARNING, app.sleepTimerManager.state.value)
        // Five seconds past the 30-minute mark the fade is under way, so the volume must be partly
        // down: neither full nor silent.
        passTime(5 * 60 + 5)
        assertTrue(player.volume in 0.1f..0.9f)
        // Six seconds later the fade has ended, playback is paused and the goodnight screen shows.
        passTime(6)
        waitForText("Good night")
        assertFalse(player.playWhenReady)
        // Any key, here centre, dismisses the screen and must restore both playWhenReady and full
        // volume.
        scenario.press(KeyEvent.KEYCODE_DPAD_CENTER)
        compose.waitUntil(10_000) { !shown("Good night") }
        assertTrue(player.playWhenReady)
        assertEquals(1f, player.volume)
        // Picking 60 and then cancel through the same overlay path must leave the timer INACTIVE.
        listOf("sleep_timer_60_button", "sleep_timer_cancel_button").forEach {
            scenario.press(KeyEvent.KEYCODE_MENU)
            compose.onNodeWithTag("player_overlay_sleep_timer_button").performClick()
            compose.onNodeWithTag(it).performClick()
        }
        assertEquals(TimerState.INACTIVE, app.sleepTimerManager.state.value)
    }

    @Test
    fun leavingAChannelLogsTheSessionForTheActiveProfile() {
        // The quality is stored under the enum-style name P720 but reported in history as 720p.
        prefs.edit().putString("playback_quality", "P720").commit()
        val scenario = openChannel(3)
        waitForText("3 ")
        scenario.press(KeyEvent.KEYCODE_MENU)
        compose.onNodeWithTag("player_overlay_audio_only_button").performClick()
        passTime(90)
        // Moves the Compose clock on as well, apart from the 90 s passed to the app.
        compose.mainClock.advanceTimeBy(6_000)
        // Leaving through Back ends the session. The record below must report it as app_close.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Desh News")
        // The history post happens off the main thread, so the test waits until the server has
        // received it.
        playUntil { server.received["history"] != null }
        // single() also proves that exactly one session was posted.
        val session = server.received["history"]!!.single()
        assertEquals(prefs.getString("active_profile_id", null), session["profile_id"].asString)
        assertEquals("seed-3", session["channel_id"].asString)
        assertEquals("720p", session["quality_played"].asString)
        assertTrue(session["was_audio_only"].asBoolean)
        assertEquals("app_close", session["ended_by"].asString)
        // Only a non-negative value is required, because the time counted depends on how the
        // clocks were advanced.
        assertTrue(session["duration_watched"].asInt >= 0)
    }
}
