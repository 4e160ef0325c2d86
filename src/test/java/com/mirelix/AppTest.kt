package com.mirelix

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.appApi
import com.mirelix.data.repository.AccountRepository
import com.mirelix.data.repository.ProfileRepository
import com.mirelix.di.DatabaseModule
import com.mirelix.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Base of the tests that start the real app: the server stand-in runs before the app is created
 * (so its API client points at it), and each test launches MainActivity as a user would.
 */
abstract class AppTest {

    @get:Rule val compose = createEmptyComposeRule()
    protected val app = ApplicationProvider.getApplicationContext<MireLixApp>()
    protected val prefs = app.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)
        .apply { edit().putString("app_language", "en").commit() } // the app's default is Bengali

    /** The player's media session is registered process-wide; the next test's player needs it gone. */
    @After
    fun releasePlayer() = app.mireLixPlayer.release()

    /** Registers a new account through the app's own repository, signs it in and makes a profile active. */
    protected fun signIn(subscribed: Boolean, withProfile: Boolean = true): String = runBlocking {
        val accounts = AccountRepository(appApi(prefs), prefs)
        val email = "viewer${System.nanoTime()}@example.com"
        accounts.register(email, "secret123", "Viewer", "tv-1").getOrThrow()
        if (subscribed) server.markSubscribed(email, "basic")
        accounts.getMe().getOrThrow()
        if (withProfile) DatabaseModule.provideDatabase(app).apply {
            ProfileRepository(profileDao(), appApi(prefs), prefs).run {
                setActiveProfile(createProfile(getDeviceId(), "Viewer", "Viewer", "default", null, "en", "normal", false, null).id)
            }
        }.close()
        email
    }

    protected fun launch(link: String? = null, vararg expected: String): ActivityScenario<MainActivity> {
        val intent = Intent(app, MainActivity::class.java)
        link?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        expected.forEach(::waitForText)
        return scenario
    }

    protected fun waitForText(text: String) = runCatching {
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }.getOrElse { println("No \"$text\" on screen:\n" + compose.onRoot().printToString()); throw it }

    protected fun gone(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    protected fun ActivityScenario<MainActivity>.press(vararg codes: Int) = onActivity { a ->
        codes.forEach { a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)); a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it)) }
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected fun passTime(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer(StandInServer::class.java.getResource("/stand-in-catalogue.json")!!.readText()).start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
