/*
 * Drives the sleep timer on Robolectric's paused main looper, so minutes pass at once, and checks
 * it against a real player built from the app context. One test covers the whole life of the
 * timer. A 6-minute timer runs, turns to warning with 5 minutes left, fades the volume, then
 * expires paused and silent. Resume restores the volume and playback. A 0-minute timer then starts
 * fading at once, and cancelling it puts the volume back.
 */
package com.mirelix.sleeptimer

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.mirelix.di.DatabaseModule
import com.mirelix.player.MireLixPlayer
import com.mirelix.player.PlayerErrorLogger
import com.mirelix.sleeptimer.SleepTimerManager.TimerState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SleepTimerManagerTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val mireLixPlayer = MireLixPlayer(app)
    /**
     * The timer needs both the player and an error logger, which is built from a private
     * preferences file and the error-queue DAO of the database from DatabaseModule.
     */
    private val timer = SleepTimerManager(
        mireLixPlayer,
        PlayerErrorLogger(app.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE), DatabaseModule.provideDatabase(app).errorQueueDao())
    )
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun countsDownWarnsFadesExpiresResumesAndACancelledFadeKeepsTheVolume() {
        val player = mireLixPlayer.getOrCreatePlayer()
        timer.start(6)
        // idle() runs only the tasks already due, so the state read next reflects start() with no
        // time passed.
        looper.idle()
        assertEquals(TimerState.RUNNING, timer.state.value)
        assertEquals(6, timer.remainingMinutes.value)
        // After one minute, 5 minutes remain, and that is already the WARNING state.
        looper.idleFor(Duration.ofMinutes(1))
        assertEquals(TimerState.WARNING, timer.state.value)
        assertEquals(5, timer.remainingMinutes.value)
        // Five more minutes use up all six, and the volume is caught partway down the fade,
        // between 0.1 and 0.99.
        looper.idleFor(Duration.ofMinutes(5))
        assertEquals(TimerState.FADING, timer.state.value)
        assertTrue(player.volume in 0.1f..0.99f)
        // Ten more seconds finish the fade: volume 0, playback paused and the goodnight flag
        // raised.
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(TimerState.EXPIRED, timer.state.value)
        assertTrue(timer.showGoodnight.value)
        assertEquals(0f, player.volume)
        assertFalse(player.playWhenReady)

        // resumeFromSleep undoes all three effects synchronously, so no looper step comes before
        // the asserts.
        timer.resumeFromSleep()
        assertEquals(TimerState.INACTIVE, timer.state.value)
        assertEquals(1f, player.volume)
        assertTrue(player.playWhenReady)

        // A zero-minute timer goes straight to fading, so three seconds are enough to pull the
        // volume below 1.
        timer.start(0)
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(player.volume < 1f)
        // Cancelling mid-fade must restore full volume, not leave the level the fade had reached.
        timer.cancel()
        looper.idle()
        assertEquals(1f, player.volume)
        mireLixPlayer.release()
    }
}
