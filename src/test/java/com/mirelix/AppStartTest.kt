package com.mirelix

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.appApi
import com.mirelix.data.repository.AccountRepository
import com.mirelix.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)

    /** The player's media session is registered process-wide; the next test's player needs it gone. */
    @After
    fun releasePlayer() = ApplicationProvider.getApplicationContext<MireLixApp>().mireLixPlayer.release()

    private fun signIn(subscribed: Boolean) = runBlocking {
        val accounts = AccountRepository(appApi(prefs), prefs)
        val email = "viewer${System.nanoTime()}@example.com"
        accounts.register(email, "secret123", "Viewer", "tv-1").getOrThrow()
        if (subscribed) server.markSubscribed(email, "basic")
        accounts.getMe().getOrThrow()
    }

    private fun launch(link: String? = null, vararg expected: String): ActivityScenario<MainActivity> {
        val intent = Intent(context, MainActivity::class.java)
        link?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        expected.forEach { text ->
            compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        return scenario
    }

    @Test @Config(qualifiers = "television")
    fun tvSignedOutShowsLogin() {
        launch(null, "Sign in")
    }

    @Test @Config(qualifiers = "television")
    fun tvSubscribedReachesHomeWithTheSeedChannels() {
        signIn(subscribed = true)
        launch(null, "Desh News")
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

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun start() {
            server = StandInServer(StandInServer::class.java.getResource("/stand-in-catalogue.json")!!.readText()).start()
        }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }
}
