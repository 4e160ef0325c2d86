package com.mirelix.data.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.repository.AnalyticsTracker
import com.mirelix.di.NetworkModule
import com.mirelix.geo.GeoDetector
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkTest {

    private val server = MockWebServer().apply { start() }
    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)
    private val api = NetworkModule.provideMireLixApi(
        NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(AuthInterceptor(prefs)), server.url("/").toString())
    )

    @After
    fun stop() = server.shutdown()

    private fun authOfNextCall(): String? = runBlocking {
        server.enqueue(MockResponse().setResponseCode(404))
        api.getGeo()
        server.takeRequest().getHeader("Authorization")
    }

    @Test
    fun accountTokenWinsOverDeviceToken() {
        assertNull(authOfNextCall())
        prefs.edit().putString("jwt_token", "device").apply()
        assertEquals("Bearer device", authOfNextCall())
        prefs.edit().putString("account_token", " ").apply()
        assertEquals("Bearer device", authOfNextCall())
        prefs.edit().putString("account_token", "account").apply()
        assertEquals("Bearer account", authOfNextCall())
    }

    @Test
    fun analyticsEventReachesServer() {
        server.enqueue(MockResponse().setBody("{}"))
        AnalyticsTracker(api).track("channel_open", mapOf("channel" to 5))
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/events", request.path)
        assertEquals("{\"event_name\":\"channel_open\",\"properties\":{\"channel\":5}}", request.body.readUtf8())
    }

    @Test
    fun geoCheckKeepsLastAnswerOnFailure() = runBlocking {
        val geo = GeoDetector(api)
        assertTrue(geo.shouldRecheck())
        server.enqueue(MockResponse().setBody("{\"country_code\":\"BD\",\"is_bangladesh\":true}"))
        geo.check()
        assertTrue(geo.isBangladesh.value)
        assertFalse(geo.shouldRecheck())
        server.enqueue(MockResponse().setResponseCode(500))
        geo.check()
        assertTrue(geo.isBangladesh.value)
        server.enqueue(MockResponse().setBody("{\"country_code\":\"IN\",\"is_bangladesh\":false}"))
        geo.check()
        assertFalse(geo.isBangladesh.value)
    }
}
