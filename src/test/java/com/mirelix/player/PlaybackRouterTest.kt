/*
 * Checks the order in which PlaybackRouter tries the strategies from PlaybackModule. route returns
 * the first strategy that can play a channel, with its name, and nextFallback looks only at
 * strategies after the one that just failed. Each result names its strategy, or "none" with
 * Unavailable when nothing applies.
 */
package com.mirelix.player

import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.di.NetworkModule
import com.mirelix.di.PlaybackModule
import com.mirelix.geo.GeoDetector
import com.mirelix.player.PlaybackRouter.RoutingResult
import com.mirelix.player.strategy.BangladeshHlsStrategy
import com.mirelix.player.strategy.EmbeddedYouTubeStrategy
import com.mirelix.player.strategy.ExperimentalResolverStrategy
import com.mirelix.player.strategy.LicensedHlsStrategy
import com.mirelix.player.strategy.PartnerDeepLinkStrategy
import com.mirelix.player.strategy.PlaybackAction
import com.mirelix.player.strategy.YouTubeAuthorisedStrategy
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackRouterTest {

    /**
     * Only used to build GeoDetector for the Bangladesh strategy.
     */
    private val api = NetworkModule.provideMireLixApi(NetworkModule.provideRetrofit(OkHttpClient(), "http://localhost/"))
    private val router = PlaybackRouter(
        PlaybackModule.providePlaybackStrategies(
            LicensedHlsStrategy(), BangladeshHlsStrategy(GeoDetector(api)), ExperimentalResolverStrategy(),
            EmbeddedYouTubeStrategy(), YouTubeAuthorisedStrategy(), PartnerDeepLinkStrategy()
        )
    )
    /**
     * A channel that LicensedHls can play, and that YouTubeAuthorised can also open.
     */
    private val hlsAndYouTube = channel(resolvedUrl = "https://cdn.test/live.m3u8", fallback = "vnd.youtube:abc")

    private fun channel(resolvedUrl: String? = null, lastGoodUrl: String? = null, fallback: String? = null, resolvedAt: Long? = null) =
        ChannelEntity(
            id = "c1", channelNumber = 1, name = "One", nameBn = null, slug = "one", category = "news",
            youtubeChannelId = null, resolvedUrl = resolvedUrl, resolvedQualities = null, lastGoodUrl = lastGoodUrl,
            fallbackIntentUri = fallback, logoUrl = null, resolvedAtEpochMs = resolvedAt
        )

    @Test
    fun firstStrategyThatPlaysWins() = runBlocking {
        assertEquals(RoutingResult(PlaybackAction.PlayHls("https://cdn.test/live.m3u8"), "LicensedHls"), router.route(hlsAndYouTube))
        // The resolved URL is 91 minutes old, so LicensedHls plays the last good URL instead.
        val stale = channel("https://cdn.test/old.m3u8", "https://cdn.test/good.m3u8", resolvedAt = System.currentTimeMillis() - 91 * 60_000)
        assertEquals(RoutingResult(PlaybackAction.PlayHls("https://cdn.test/good.m3u8"), "LicensedHls"), router.route(stale))
        // A YouTube web page is not an HLS stream, so LicensedHls declines and YouTubeAuthorised
        // opens the fallback intent.
        val webPage = channel("https://www.youtube.com/watch?v=abc", fallback = "vnd.youtube:abc")
        assertEquals(RoutingResult(PlaybackAction.LaunchIntent(fallbackIntentUri = "vnd.youtube:abc"), "YouTubeAuthorised"), router.route(webPage))
        assertEquals(RoutingResult(PlaybackAction.Unavailable, "none"), router.route(channel()))
        // A router with no strategies is rejected when constructed.
        assertThrows(IllegalArgumentException::class.java) { PlaybackRouter(emptyList()) }
        // Makes runBlocking return Unit rather than the exception that assertThrows returns.
        Unit
    }

    @Test
    fun nextFallbackGoesOnlyFurtherDownTheChain() = runBlocking {
        assertEquals("YouTubeAuthorised", router.nextFallback(hlsAndYouTube, "LicensedHls").strategyName)
        // YouTubeAuthorised is last in the chain, so nothing follows it.
        assertEquals(RoutingResult(PlaybackAction.Unavailable, "none"), router.nextFallback(hlsAndYouTube, "YouTubeAuthorised"))
        // BangladeshHls is not in the chain, so the whole chain runs again
        assertEquals("LicensedHls", router.nextFallback(hlsAndYouTube, "BangladeshHls").strategyName)
    }
}
