package com.mirelix

import androidx.compose.ui.test.onAllNodesWithText
import com.mirelix.data.db.entities.CrashStateEntity
import com.mirelix.di.DatabaseModule
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    /** Starts the app until Home shows its channels; true when the splash's tagline came first. */
    private fun splashBeforeHome(): Boolean {
        var splash = false
        launch().use {
            compose.waitUntil(30_000) {
                splash = splash || compose.onAllNodesWithText(SPLASH_TAGLINE).fetchSemanticsNodes().isNotEmpty()
                compose.onAllNodesWithText("Desh News").fetchSemanticsNodes().isNotEmpty()
            }
        }
        return splash
    }

    @Test @Config(qualifiers = "television")
    fun tvSignedOutShowsLogin() {
        launch(null, "Sign in")
    }

    @Test @Config(qualifiers = "television")
    fun tvSubscribedReachesHomeWithTheSeedChannelsPastTheSplashUnlessRestartedAfterACrash() {
        signIn(subscribed = true)
        assertTrue(splashBeforeHome())
        DatabaseModule.provideCrashDatabase(app).crashStateDao().upsert(CrashStateEntity(lastChannelId = null, crashFlag = true))
        app.crashRecoveryManager.initialize() // the restart that the crash handler scheduled
        assertFalse(splashBeforeHome())
    }

    @Test @Config(qualifiers = "television")
    fun tvUnsubscribedShowsThePaywall() {
        signIn(subscribed = false)
        launch(null, "Basic")
    }

    @Test @Config(qualifiers = "television")
    fun channelLinkOpensThePlayer() {
        signIn(subscribed = true)
        launch(null, "Desh News").close() // the first start seeds the channels
        launch("babatv://channel/3", "3 রঙিন টিভি")
    }

    @Test
    fun phoneShowsTheWatchTabWithChannels() {
        launch(null, "Watch", "Desh News")
    }

    private companion object {
        const val SPLASH_TAGLINE = "\u09AC\u09BE\u0982\u09B2\u09BE\u09A6\u09C7\u09B6\u09C7\u09B0 \u099F\u09C7\u09B2\u09BF\u09AD\u09BF\u09B6\u09A8, \u098F\u0996\u09A8\u0987\u0964"
    }
}
