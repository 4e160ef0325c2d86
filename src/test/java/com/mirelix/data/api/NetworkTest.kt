package com.mirelix.data.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.appApi
import com.mirelix.data.repository.AnalyticsTracker
import com.mirelix.data.startStandIn
import com.mirelix.geo.GeoDetector
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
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

    private val server = startStandIn()
    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)
    private val api = appApi(prefs)

    @After
    fun stop() = server.stop()

    private fun authOfNextCall(): String? = runBlocking {
        api.getGeo()
        server.http.takeRequest().getHeader("Authorization")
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
        AnalyticsTracker(api).track("channel_open", mapOf("channel" to 5))
        val request = server.http.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/events", request.path)
        assertEquals("{\"event_name\":\"channel_open\",\"properties\":{\"channel\":5}}", request.body.readUtf8())
    }

    @Test
    fun geoCheckFollowsTheServerAndKeepsItsLastAnswerOnFailure() = runBlocking {
        val answer = server.catalogue.getAsJsonObject("geo")
        fun serverSays(country: String) = answer.run { addProperty("country_code", country); addProperty("is_bangladesh", country == "BD") }
        val geo = GeoDetector(api)
        assertTrue(geo.shouldRecheck())
        geo.check()
        assertTrue(geo.isBangladesh.value)
        assertFalse(geo.shouldRecheck())
        serverSays("IN")
        geo.check()
        assertFalse(geo.isBangladesh.value)
        serverSays("BD")
        geo.check()
        GeoDetector::class.java.getDeclaredField("lastCheckEpochMs").apply { isAccessible = true }
            .setLong(geo, System.currentTimeMillis() - 15 * 60_000L - 1)
        assertTrue(geo.shouldRecheck())
        server.stop()
        geo.check()
        assertTrue(geo.isBangladesh.value)
        assertTrue(geo.shouldRecheck())
    }
}
