/*
 * Drives LivePlaybackRecovery with a recording fake ExoPlayer and a real database. The tests check
 * the recovery ladder: delayed retries, then the channel's last good URL, then its YouTube intent,
 * then FAILED. They also check that a channel switch cancels a pending fallback, that a paused
 * player is not treated as stalled, and that falling behind the live window costs no retry. Each
 * step's outcome is read from the state flows, the recorded player calls, the started activity and
 * the rows logged to the error queue.
 */
package com.mirelix.player

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.di.DatabaseModule
import com.mirelix.idleUntil
import com.mirelix.player.LivePlaybackRecovery.RecoveryState
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LivePlaybackRecoveryTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A file database through the app's own module, so the selector and the error logger see the
     * same channel rows.
     */
    private val db = DatabaseModule.provideDatabase(app)
    private val recovery = LivePlaybackRecovery(
        StreamUrlSelector(db.channelDao()),
        FallbackIntentHandler(app),
        PlayerErrorLogger(app.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE), db.errorQueueDao())
    )
    private val calls = mutableListOf<String>()
    /**
     * Every player call is recorded by name. setMediaItem also records its URI, so tests can tell
     * which URL was loaded.
     */
    private val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExoPlayer::class.java)) { _, method, args ->
        calls += if (method.name == "setMediaItem") "setMediaItem ${(args[0] as MediaItem).localConfiguration!!.uri}" else method.name
        // Reporting playWhenReady as false makes the player look paused.
        when (method.name) { "getPlayWhenReady" -> false; "getCurrentPosition" -> 1_000L; else -> null } // paused
    } as ExoPlayer
    private val error = PlaybackException("net", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)

    /**
     * Stores channel c1 with the given last good URL and fallback intent, then attaches the player
     * and switches to c1 so recovery starts from that channel.
     */
    private fun play(lastGoodUrl: String?, fallback: String?) {
        runBlocking {
            db.channelDao().insert(
                ChannelEntity(
                    id = "c1", channelNumber = 1, name = "One", nameBn = null, slug = "one", category = "news",
                    youtubeChannelId = null, resolvedUrl = "https://cdn.test/live.m3u8", resolvedQualities = null,
                    lastGoodUrl = lastGoodUrl, fallbackIntentUri = fallback, logoUrl = null
                )
            )
        }
        recovery.attach(player)
        recovery.onChannelSwitch("c1", "https://cdn.test/live.m3u8")
    }

    @Test
    fun retriesWithBackoffThenLastGoodUrlThenYouTube() {
        play("https://cdn.test/good.m3u8", "vnd.youtube:abc")
        recovery.onPlayerError(error)
        assertEquals(RecoveryState.RETRYING, recovery.state.value)
        // The first retry waits 300 ms: nothing is prepared at 299 ms, and prepare runs at 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299))
        assertEquals(0, calls.count { it == "prepare" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(1, calls.count { it == "prepare" })
        // Errors 2 to 5 bring retryAttempt to 5. The sixth error then moves to the last good URL
        // and resets the count to 0.
        repeat(4) { recovery.onPlayerError(error) }
        assertEquals(5, recovery.retryAttempt.value)

        recovery.onPlayerError(error)
        idleUntil { recovery.state.value == RecoveryState.FALLBACK_LAST_GOOD }
        assertEquals(0, recovery.retryAttempt.value)
        assertEquals("setMediaItem https://cdn.test/good.m3u8", calls.last { it.startsWith("setMediaItem") })

        // Five more retries on the last good URL, then the sixth error opens the vnd.youtube
        // fallback as a youtube.com watch URL.
        repeat(6) { recovery.onPlayerError(error) }
        idleUntil { recovery.state.value == RecoveryState.FALLBACK_INTENT }
        assertEquals("https://www.youtube.com/watch?v=abc", shadowOf(app).nextStartedActivity.dataString)
        val steps = { runBlocking { db.errorQueueDao().getPending() }.mapNotNull { it.resolutionAttempted } }
        val retries = (1..5).map { "retry_$it" }
        // Logging is asynchronous, so the test waits for all 12 steps. It compares them sorted
        // because their insertion order is not fixed.
        idleUntil { steps().size == 12 }
        assertEquals((retries + "fallback_last_good_url" + retries + "youtube_intent").sorted(), steps().sorted())
    }

    @Test
    fun aChannelSwitchStopsTheFallbackOfTheChannelBefore() {
        // Six errors start the move to the last good URL, but the switch to c2 must cancel it
        // before any media item is set.
        play("https://cdn.test/good.m3u8", null)
        repeat(6) { recovery.onPlayerError(error) }
        recovery.onChannelSwitch("c2", "https://cdn.test/two.m3u8")
        // Alternates looper idling with real sleeps so background work would have a chance to load
        // the old fallback.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(emptyList<String>(), calls.filter { it.startsWith("setMediaItem") })
        assertEquals(RecoveryState.LOADING, recovery.state.value)
    }

    @Test
    fun aPausedChannelIsNoStall() {
        play(null, null)
        // The player is READY but paused at a fixed position.
        recovery.onPlaybackStateChanged(Player.STATE_READY)
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) }
        // Passes both the simulated and the wall-clock time past the stall window. Because the
        // player is paused, state stays PLAYING and there is no seek to the live edge.
        Thread.sleep(8_100) // the stall window runs on the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(RecoveryState.PLAYING, recovery.state.value)
        assertEquals(0, calls.count { it == "seekToDefaultPosition" })
    }

    @Test
    fun behindLiveWindowCostsNoRetryAndNoFallbackFails() {
        play(null, null)
        recovery.onPlayerError(error)
        // Falling behind the live window seeks to the default position and prepares again. It
        // leaves retryAttempt at 0, even after the network error before it.
        recovery.onPlayerError(PlaybackException("late", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW))
        assertEquals(0, recovery.retryAttempt.value)
        assertEquals(listOf("seekToDefaultPosition", "prepare"), calls.takeLast(2))
        // With no last good URL and no fallback intent, the sixth error goes straight to FAILED.
        repeat(6) { recovery.onPlayerError(error) }
        idleUntil { recovery.state.value == RecoveryState.FAILED }
    }
}
