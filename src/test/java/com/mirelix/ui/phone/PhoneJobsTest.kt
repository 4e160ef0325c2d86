/*
 * Runs the phone layout of the app under Robolectric against the test server, going online before
 * each test so the server's channels load. Tests tap by visible text and cover the Watch tab's
 * category filter, the guide, the player's orientation and play/pause, pairing with a TV and
 * sending remote commands, and settings. The pairing test plays both sides: the phone UI sends the
 * commands, then a RemoteCommandRepository on a second preferences file, acting as the TV, polls
 * them back.
 */
package com.mirelix.ui.phone

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mirelix.AppTest
import com.mirelix.MainActivity
import com.mirelix.data.api.models.GeneratePairingCodeRequest
import com.mirelix.data.appApi
import com.mirelix.data.repository.RemoteCommandRepository
import com.mirelix.ui.settings.RemoteCommand
import java.time.Instant
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The phone jobs, each from the phone start (no `television` qualifier) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PhoneJobsTest : AppTest() {

    /** Robolectric's default network lacks the internet capability, so the app would stay offline. */
    @Before
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network capabilities that include internet.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * onNodeWithText needs exactly one match, so any label tapped here must be unique on screen.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun watchFiltersByCategoryAndATapOpensThatChannel() {
        launch(null, "Server Music") // the server's channels have replaced the seed in Room
        tap("Music")
        // The news channel leaves the list once the Music filter applies.
        gone("Server News")
        tap("Server Music")
        gone("Watch") // the tabs give way to the player
        waitForText("Server Music")
    }

    @Test
    fun guideShowsProgrammesPerChannelAndATapOpensThePlayer() {
        // The programme runs from now to an hour later, so it is on air.
        val now = Instant.now()
        server.catalogue.getAsJsonArray("programmes").add(JsonObject().apply {
            listOf("id" to "pg-now", "channel_id" to "ch-news", "title" to "Live Hour", "genre" to "news",
                "start_time" to "$now", "end_time" to "${now.plusSeconds(3600)}")
                .forEach { (k, v) -> addProperty(k, v) }
        })
        launch(null, "Watch")
        tap("Guide")
        waitForText("Live Hour")
        // The guide labels channel rows by number.
        compose.onNodeWithText("CH 1").assertExists()
        tap("Tomorrow")
        // The tab tapped becomes the selected one.
        compose.onNodeWithText("Tomorrow").assertIsSelected()
        tap("Today")
        // Tapping channel 1's row opens the player on the news channel.
        tap("CH 1")
        gone("Watch")
        waitForText("Server News")
    }

    @Test
    fun playerIsLandscapeTogglesPlayPauseAndBackRestoresTheOrientation() {
        val scenario = launch(null, "Server News")
        // Start in portrait, so the restore on back can be told apart from the landscape the
        // player asks for.
        scenario.onActivity { it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
        tap("Server News")
        // The pause glyph appears once playback is running.
        waitForText("⏸")
        // The player requests sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, orientation(scenario))
        tap("⏸")
        gone("⏸")
        // Pausing clears playWhenReady on the app's ExoPlayer.
        assertEquals(false, app.mireLixPlayer.getOrCreatePlayer().playWhenReady)
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Watch")
        // Back restores the orientation that was in force before the player opened.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientation(scenario))
    }

    /**
     * onActivity runs synchronously on the main thread, so value is set before the return.
     */
    private fun orientation(scenario: androidx.test.core.app.ActivityScenario<MainActivity>): Int {
        var value = 0
        scenario.onActivity { value = it.requestedOrientation }
        return value
    }

    @Test
    fun phonePairsWithATvAndItsRemoteCommandsReachTheTv() {
        // The TV id gets a code from the server before the phone enters it.
        val code = runBlocking { appApi(prefs).generatePairingCode(GeneratePairingCodeRequest("tv-9")).body()!!.data.code }
        launch(null, "Watch")
        tap("Remote")
        waitForText("tap to pair")
        compose.onNodeWithText("tap to pair", substring = true).performClick()
        val field = compose.onNodeWithText("Enter the 6-digit code")
        // All digits but the last go in first.
        field.performTextInput(code.dropLast(1))
        compose.onNodeWithText("Link to TV").assertIsNotEnabled() // a short code is refused before any request
        field.performTextInput(code.takeLast(1))
        tap("Link to TV")
        waitForText("Connected to TV")
        // The phone stores the paired TV's device id.
        assertEquals("tv-9", prefs.getString("paired_tv_device_id", null))

        tap("Remote")
        // Waits up to 10 s for an enabled OK button before sending.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("OK") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        listOf("Up", "Back", "Play/Pause").forEach { compose.onNodeWithContentDescription(it).performClick() }
        // These buttons sit lower on the pad, so each is scrolled into view before the tap.
        listOf("OK", "VOL+", "Mute").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        listOf("0", "0", "7").forEach { compose.onAllNodesWithText(it).onLast().performScrollTo().performClick() } // "007" sends 7

        val tvPrefs = app.getSharedPreferences("tv", Context.MODE_PRIVATE)
        // Its device id matches the pairing, and its paired phone is the phone's own stored id.
        tvPrefs.edit().putString("device_id", "tv-9").putString("paired_phone_device_id", prefs.getString("phone_device_id", null)).commit()
        val tv = RemoteCommandRepository(appApi(tvPrefs), tvPrefs, Gson())
        // onSubscription starts polling only once the collector is attached, so no command is
        // missed; take(7) ends after the seven commands sent, within 10 s.
        val received = runBlocking { withTimeout(10_000) { tv.commands.onSubscription { tv.startPolling() }.take(7).toList() } }
        tv.destroy()
        // Compared as sets, so the order of arrival does not matter.
        assertEquals(
            setOf(RemoteCommand.Dpad("up"), RemoteCommand.Back, RemoteCommand.PlayPause, RemoteCommand.Ok,
                RemoteCommand.Volume("up"), RemoteCommand.Volume("mute"), RemoteCommand.Channel(7)),
            received.toSet(),
        )
        tap("Settings")
        // Unpairing from Settings takes the Remote tab back to linking and clears the stored TV
        // id.
        tap("Unpair / পেয়ারিং বাতিল")
        waitForText("Link to TV")
        assertEquals(null, prefs.getString("paired_tv_device_id", null))
    }

    @Test
    fun settingsShowsAboutAndSwitchesTheLanguage() {
        launch(null, "Watch")
        tap("Settings")
        // performScrollTo fails if the node is missing, so it also checks that the version text is
        // present.
        compose.onNodeWithText("Version: 1.0.0").performScrollTo()
        compose.onNodeWithText("MireLix").assertExists()
        // Choosing the other language recreates the activity.
        tap("বাংলা")
        waitForText("সেটিংস") // the activity came back in Bengali, still on Settings
        // The version line is now in Bengali.
        compose.onNodeWithText("সংস্করণ: 1.0.0").performScrollTo()
    }
}
