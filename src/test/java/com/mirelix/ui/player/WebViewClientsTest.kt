/*
 * Checks that the embedded YouTube client and the VOD client both recover from a lost render
 * process. onRenderProcessGone must return true, destroy the dead view and put a new WebView at
 * index 0 of the same parent. The new view must still have JavaScript enabled and must load the
 * original URL once the main looper has run for two seconds. Each client gets its own parent
 * inside a fresh Activity, so the two runs of the loop share no views.
 */
package com.mirelix.ui.player

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.mirelix.ui.vod.VodWebViewClient
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewClientsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aLostRendererReplacesTheDeadWebViewWithOneThatReloads() {
        val url = "https://www.youtube.com/embed/abc"
        // The two constructors take the URL and the cookie arguments in different orders.
        for (client in listOf(EmbeddedYouTubeWebViewClient(CookieManager.getInstance(), "SOCS=x", url), VodWebViewClient(url, CookieManager.getInstance(), "SOCS=x"))) {
            val parent = FrameLayout(app).also { Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it) }
            val dead = WebView(app).apply { settings.javaScriptEnabled = true; webViewClient = client }
            parent.addView(dead)
            // Returning true tells WebView that the app handled the renderer's loss.
            assertTrue(client.onRenderProcessGone(dead, null))
            val fresh = parent.getChildAt(0) as WebView
            assertNotSame(dead, fresh)
            assertTrue(shadowOf(dead).wasDestroyCalled())
            assertTrue(fresh.settings.javaScriptEnabled)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(url, shadowOf(fresh).lastLoadedUrl)
        }
    }
}
