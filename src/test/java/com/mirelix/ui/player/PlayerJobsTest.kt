/*
 * Exercises the TV player with a real ExoPlayer under Robolectric, reached through the app's
 * player wrapper, with channels opened by deep link. Most tests first sign in, launch home once
 * and close it, then open a channel link. pairPhone registers a phone with this TV through the API
 * and returns a sender for remote commands. The tests cover stream URLs, remote commands, unknown
 * numbers, audio-only mode, quality caps, the sleep timer after leaving, zap keys and typed
 * digits, overlay keys and auto-hide, and the favourite button. A custom audio-manager shadow
 * supports the mute toggle.
 */
package com.mirelix.ui.player

import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.KeyEvent
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import com.mirelix.AppTest
import com.mirelix.MainActivity
import com.mirelix.idleUntil
import com.mirelix.data.api.models.GeneratePairingCodeRequest
import com.mirelix.data.api.models.SendRemoteCommandRequest
import com.mirelix.data.api.models.VerifyPairingCodeRequest
import com.mirelix.data.appApi
import com.mirelix.player.MireLixPlayer
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class PlayerJobsTest : AppTest() {

    /**
     * Throws when no player exists yet, so use it only after a channel has opened.
     */
    private val player get() = app.mireLixPlayer.currentPlayer!!

    private fun openChannel(number: Int): ActivityScenario<MainActivity> {
        signIn(subscribed = true)
        // Home is launched once and closed, so the link below starts a new activity.
        launch(null, "Desh News").close()
        // Waits for the banner, which begins with the number and a space.
        return launch("babatv://channel/$number", "$number ")
    }

    @Test
    fun channelLinkHandsItsHlsUrlToExoPlayer() {
        openChannel(3)
        compose.waitUntil(10_000) { app.mireLixPlayer.currentPlayer?.currentMediaItem != null }
        // Channel 3's HLS URL reaches the media item unchanged.
        assertEquals("https://streams.example/rongin-tv/index.m3u8", player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    /** Pairs a phone with this TV; the returned function sends a command as that phone. */
    private fun pairPhone(): (Map<String, Any>) -> Unit {
        signIn(subscribed = true)
        launch(null, "Desh News").close()
        val api = appApi(prefs)
        // Uses the TV's stored device id, or stores tv-1 if none exists, so pairing and commands
        // share one id.
        val tv = prefs.getString("device_id", null) ?: "tv-1".also { prefs.edit().putString("device_id", it).commit() }
        runBlocking {
            val code = api.generatePairingCode(GeneratePairingCodeRequest(tv)).body()!!.data!!.code
            // phone-1 verifies the code, which pairs the two on the server.
            api.verifyPairingCode(VerifyPairingCodeRequest(code, "phone-1"))
        }
        // The paired phone id is stored on this side as well, matching the id used in the
        // commands.
        prefs.edit().putString("paired_phone_device_id", "phone-1").commit()
        // Each call sends one command map from phone-1 to this TV and blocks until the request
        // returns.
        return { command -> runBlocking { api.sendRemoteCommand(SendRemoteCommandRequest(tv, "phone-1", command)) } }
    }

    @Test
    fun pairedPhoneCommandsDriveThePlayer() {
        val send = pairPhone()
        launch("babatv://channel/3", "3 ")
        // A channel command for 5 switches the stream; the wait ends when the URI names channel
        // 5's stream.
        send(mapOf("type" to "channel", "number" to 5))
        idleUntil { player.currentMediaItem?.localConfiguration?.uri.toString().contains("iman-tv") }
    }

    @Test
    fun unknownNumberIsNamedAndTheOldChannelStops() {
        val scenario = openChannel(3)
        // No channel has the number 99.
        scenario.press(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9)
        // Three seconds later the message appears together with the number.
        passTime(3)
        waitForText("Channel temporarily unavailable")
        waitForText("99")
        passTime(10)
        // Ten more seconds on, the old channel has stopped and is idle with no error.
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertNull(player.playerError)
    }

    @Test
    fun audioOnlyTurnsVideoOffAndShowsItsScreen() {
        val scenario = openChannel(3)
        scenario.press(KeyEvent.KEYCODE_MENU)
        // Audio-only is reached from the overlay that Menu opens.
        compose.onNodeWithTag("player_overlay_audio_only_button").performClick()
        waitForText("শুধু অডিও মোড")
        // Video is turned off as a disabled track type, not by pausing.
        assertTrue(C.TRACK_TYPE_VIDEO in player.trackSelectionParameters.disabledTrackTypes)
    }

    @Test
    fun qualityCapsTheVideoAndAutoLiftsTheMinimum() {
        // A stored 720p preference is applied when the channel opens.
        prefs.edit().putString("playback_quality", "P720").commit()
        openChannel(3)
        compose.waitUntil(10_000) { app.mireLixPlayer.currentPlayer?.trackSelectionParameters?.maxVideoHeight == 720 }
        // With a 720 cap the minimum is 520; AUTO then widens the range to 0..2160.
        assertEquals(520, player.trackSelectionParameters.minVideoHeight)
        app.mireLixPlayer.setQuality(MireLixPlayer.Quality.AUTO)
        assertEquals(2160, player.trackSelectionParameters.maxVideoHeight)
        assertEquals(0, player.trackSelectionParameters.minVideoHeight)
    }

    @Test
    fun leavingThePlayerLeavesRecoveryAndTheSleepTimerWorking() {
        // Opening and closing once leaves the player and the timer living in the app after the
        // activity is gone.
        openChannel(3).close()
        // The reopened channel shows Retrying, so recovery is running.
        launch("babatv://channel/3", "Retrying")
        app.sleepTimerManager.start(30)
        // 61 seconds take one minute off the 30, so the timer keeps counting with the screen gone.
        passTime(61)
        assertEquals(29, app.sleepTimerManager.remainingMinutes.value)
        // Cancelled so it does not run on after the test.
        app.sleepTimerManager.cancel()
    }

    @Test
    fun zapKeysAndTypedDigitsChangeChannel() {
        val scenario = openChannel(3)
        // Each key is paired with the channel it must land on; every step leaves channel 3, Rongin
        // TV, or comes back to it, and two seconds pass before the next key.
        listOf(KeyEvent.KEYCODE_DPAD_UP to "Natok Ghor", KeyEvent.KEYCODE_CHANNEL_DOWN to "Rongin TV",
            KeyEvent.KEYCODE_DPAD_DOWN to "Prothom Khobor", KeyEvent.KEYCODE_CHANNEL_UP to "Rongin TV").forEach { (key, name) ->
            scenario.press(key)
            waitForText(name)
            passTime(2)
        }
        // The fourth digit does not extend the entry: 005 is shown and channel 5 opens.
        scenario.press(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_1)
        waitForText("005")
        passTime(3)
        waitForText("Iman TV")
        idleUntil { player.currentMediaItem?.localConfiguration?.uri.toString().contains("iman-tv") }
    }

    /**
     * The play/pause tag exists only while the overlay is shown.
     */
    private fun overlayShown() = compose.onAllNodesWithTag("player_overlay_play_pause_button").fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 10 s.
     */
    private fun waitOverlay(shown: Boolean) = compose.waitUntil(10_000) { overlayShown() == shown }

    @Test
    fun keysActAsTheHandlerSaysAndTheOverlayHidesAfterItsSeconds() {
        val now = Instant.now()
        server.catalogue.getAsJsonArray("programmes").add(JsonObject().apply {
            // The programme on ch-news began a minute ago, so it is on air.
            listOf("id" to "pg-player", "channel_id" to "ch-news", "title" to "Player Hour",
                "start_time" to "${now.minusSeconds(60)}", "end_time" to "${now.plusSeconds(3600)}").forEach { (k, v) -> addProperty(k, v) }
        })
        // With 0 seconds set, the overlay must never hide by itself.
        prefs.edit().putInt("overlay_auto_hide", 0).commit()
        openChannel(1).apply {
            press(KeyEvent.KEYCODE_MENU)
            waitForText("Player Hour")
            passTime(6)
            // Six seconds later it is still shown.
            waitOverlay(true)
        }.close()
        // 3 seconds: from now on the overlay must hide after its time.
        prefs.edit().putInt("overlay_auto_hide", 3).commit()
        val scenario = launch("babatv://channel/1", "1 ")
        compose.waitUntil(10_000) { app.mireLixPlayer.currentPlayer?.currentMediaItem != null }
        scenario.press(KeyEvent.KEYCODE_MUTE)
        // Mute sets the player's own volume to 0 directly.
        assertEquals(0f, player.volume)
        // Rewind, fast-forward and centre each show the overlay and Back hides it again; by the
        // end playback is paused.
        listOf(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_DPAD_CENTER).forEach {
            scenario.press(it)
            waitOverlay(true)
            scenario.press(KeyEvent.KEYCODE_BACK)
            waitOverlay(false)
        }
        assertFalse(player.playWhenReady)
        // Play/pause resumes and shows the overlay.
        scenario.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        waitOverlay(true)
        assertTrue(player.playWhenReady)
        // Four seconds are more than the three set, so the overlay hides.
        passTime(4)
        waitOverlay(false)
    }

    @Test
    fun favouriteButtonKeepsTheProfileFavouriteOnTheServer() {
        signIn(subscribed = true)
        val cm = app.getSystemService(ConnectivityManager::class.java)!! // online, so the server's channels come in
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        launch(null, "Server News").close()
        // Reads the active profile's favourites from the server as channel ids.
        val favourites = { runBlocking { appApi(prefs).getFavourites(prefs.getString("active_profile_id", null)!!).body()!!.data!!.map { it.channelId } } }
        // The first visit's outline heart adds ch-music, and the second visit's filled heart
        // removes it.
        repeat(2) { visit ->
            launch("babatv://channel/7", "7 ").apply {
                press(KeyEvent.KEYCODE_MENU)
                waitForText(if (visit == 0) "♡" else "❤")
                compose.onNodeWithTag("player_overlay_favourite_button").performClick()
                idleUntil { favourites() == if (visit == 0) listOf("ch-music") else emptyList() }
            }.close()
        }
    }

    @Test
    @Config(shadows = [ToggleMuteAudioManager::class])
    fun pairedPhoneKeysAndVolumeActOnThePlayer() {
        val sendAs = pairPhone()
        // Builds the command map and adds direction only when one is given.
        val send = { type: String, direction: String? -> sendAs(listOfNotNull("type" to type, direction?.let { "direction" to it }).toMap()) }
        launch("babatv://channel/3", "3 ")
        compose.waitUntil(10_000) { app.mireLixPlayer.currentPlayer?.currentMediaItem != null }
        val audio = app.getSystemService(AudioManager::class.java)!!
        // Start at 3, so there is room to go up and down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        send("volume", "up"); idleUntil { audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 4 }
        send("volume", "down"); idleUntil { audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3 }
        // Mute uses the toggle that the custom shadow handles.
        send("volume", "mute"); idleUntil { audio.isStreamMute(AudioManager.STREAM_MUSIC) }
        // play_pause pauses playback and brings up the overlay.
        send("play_pause", null); idleUntil { !player.playWhenReady }
        waitOverlay(true)
        // back hides the overlay, and ok resumes playback.
        send("back", null); waitOverlay(false)
        send("ok", null); idleUntil { player.playWhenReady }
        // With the overlay hidden, left and right each bring it back.
        listOf("left", "right").forEach { send("back", null); waitOverlay(false); send("dpad", it); waitOverlay(true) }
        // Up and down move to the neighbouring channels, as the keys do.
        send("dpad", "up"); waitForText("Natok Ghor")
        passTime(2)
        send("dpad", "down"); waitForText("Rongin TV")
    }
}

/** Robolectric's audio manager ignores ADJUST_TOGGLE_MUTE; this one toggles the stream's mute. */
@Implements(AudioManager::class)
class ToggleMuteAudioManager : ShadowAudioManager() {
    /**
     * Only ADJUST_TOGGLE_MUTE is intercepted; every other direction goes to the stock shadow.
     */
    @Implementation
    override fun adjustStreamVolume(streamType: Int, direction: Int, flags: Int) =
        if (direction == AudioManager.ADJUST_TOGGLE_MUTE) setIsStreamMute(streamType, !isStreamMute(streamType))
        else super.adjustStreamVolume(streamType, direction, flags)
}
