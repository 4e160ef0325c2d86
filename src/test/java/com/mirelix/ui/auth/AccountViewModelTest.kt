/*
 * Checks the account view model's login against a MockWebServer through the real Retrofit stack
 * from NetworkModule, with the auth interceptor reading the shared preferences. Each login posts
 * the credentials and then fetches the account. The test queues both responses, signs in and out
 * twice, and checks that one device id was sent both times and equals the stored one.
 */
package com.mirelix.ui.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.api.AuthInterceptor
import com.mirelix.data.repository.AccountRepository
import com.mirelix.di.NetworkModule
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountViewModelTest {

    /**
     * Started when the test is built, so its URL can serve as the Retrofit base URL below; it is
     * shut down after each test.
     */
    private val server = MockWebServer().apply { start() }
    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)
    private val api = NetworkModule.provideMireLixApi(
        NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(AuthInterceptor(prefs)), server.url("/").toString())
    )

    @After
    fun stop() = server.shutdown()

    /**
     * Polls up to 500 times, running due main-looper tasks and sleeping 10 ms between polls, about
     * 5 s in all, then fails if the condition still does not hold.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    private fun account(name: String) =
        """{"id":"a1","email":"rahim@example.com","display_name":"$name","language":"bn","is_verified":true}"""

    @Test
    fun signInSendsAKeptDeviceIdAndShowsTheAccountName() {
        val vm = AccountViewModel(AccountRepository(api, prefs), prefs)
        val sent = mutableSetOf<String>()
        repeat(2) {
            // Replies are served in order: the login reply with a token, then the /api/auth/me
            // reply with a different name, so the name shown proves the second call was made.
            server.enqueue(MockResponse().setBody("""{"data":${account("Rahim")},"token":"t"}"""))
            server.enqueue(MockResponse().setBody("""{"data":{"account":${account("Rahim Uddin")},"devices":[],"subscription":null,"plan":null}}"""))
            vm.updateEmail(" rahim@example.com ")
            vm.updatePassword("secret1")
            var signedIn = false
            vm.login { signedIn = true }
            waitFor { signedIn && vm.userName.value == "Rahim Uddin" }
            // Takes device_id out of the login request body; over both rounds the set collects
            // every id sent.
            sent += Regex("\"device_id\":\"([^\"]+)\"").find(server.takeRequest().body.readUtf8())!!.groupValues[1]
            assertEquals("/api/auth/me", server.takeRequest().path)
            assertTrue(vm.isLoggedIn())
            vm.logout {}
            // Logout clears the shown name synchronously.
            assertEquals("", vm.userName.value)
        }
        // A set with one element equal to the stored id means both logins reused the same kept
        // device id.
        assertEquals(setOf(prefs.getString("device_id", null)), sent)
    }
}
