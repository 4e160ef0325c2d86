/*
 * Checks that the demo countdown is stored in shared preferences, so a new DemoTimer continues
 * from where an earlier one stopped and stays expired once time runs out. Time advances through
 * the main looper's shadow, so the minute steps run instantly.
 */
package com.mirelix.player

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.mirelix.player.DemoTimer.DemoState
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DemoTimerTest {

    /**
     * All timers share these preferences, which is how the count carries over between instances.
     */
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)
    private val looper = shadowOf(Looper.getMainLooper())

    /** A new screen: a new timer on a new scope. */
    private fun open(): Pair<DemoTimer, CoroutineScope> {
        val timer = DemoTimer(prefs)
        val scope = CoroutineScope(Dispatchers.Main)
        timer.start(scope)
        // Idling once lets the start coroutine publish the first state.
        looper.idle()
        return timer to scope
    }

    @Test
    fun countsDownAcrossInstancesAndExpires() {
        val (first, firstScope) = open()
        // A fresh demo starts at 30 minutes. Ten simulated minutes bring it to 20, and a new
        // instance resumes at 20 rather than resetting.
        assertEquals(DemoState.Active(30), first.state.value)
        looper.idleFor(Duration.ofMinutes(10))
        assertEquals(DemoState.Active(20), first.state.value)
        firstScope.cancel()

        val (second, secondScope) = open()
        assertEquals(DemoState.Active(20), second.state.value)
        looper.idleFor(Duration.ofMinutes(20))
        assertEquals(DemoState.Expired, second.state.value)
        secondScope.cancel()

        // A third instance opened after expiry starts out Expired.
        assertEquals(DemoState.Expired, open().first.state.value)
    }
}
