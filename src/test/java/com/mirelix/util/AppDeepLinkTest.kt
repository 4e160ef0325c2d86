package com.mirelix.util

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDeepLinkTest {

    private fun view(uri: String) = AppDeepLink.resolveRoute(Intent.ACTION_VIEW, uri, null)

    @Test
    fun linksBecomeRoutes() {
        assertEquals("player/5", view("babatv://channel/5"))
        assertEquals("vod/abc", view("babatv://vod/abc"))
        // A trailing slash is ignored.
        assertEquals("vod/player/abc", view("babatv://vod-player/abc/"))
        assertEquals("player/7", AppDeepLink.resolveRoute(Intent().putExtra("navigate_to_channel", 7)))
    }

    @Test
    fun unusableLinksGiveNoRoute() {
        // A channel id must be present and numeric, the scheme and host must match, and only
        // ACTION_VIEW intents are read.
        assertNull(view("babatv://channel/abc"))
        assertNull(view("babatv://channel/"))
        assertNull(view("https://channel/5"))
        assertNull(view("babatv://other/5"))
        assertNull(AppDeepLink.resolveRoute(Intent.ACTION_MAIN, "babatv://channel/5", null))
    }
}
