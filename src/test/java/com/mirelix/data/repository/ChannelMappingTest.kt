/*
 * Checks two ways a ChannelEntity is built. The first is from a server ChannelResponse, optionally
 * merged over an existing entity. The second is from the bundled seed file that SeedLoader reads.
 */
package com.mirelix.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.mirelix.data.api.models.ChannelResponse
import com.mirelix.data.seed.SeedLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelMappingTest {

    private val gson = Gson()

    /**
     * Wraps the required fields around the extra JSON each test passes in, so every case parses.
     */
    private fun response(json: String) = gson.fromJson(
        """{"id":"c1","channel_number":3,"name":"N","slug":"n","category":"news","is_active":true,$json}""",
        ChannelResponse::class.java
    )

    @Test
    fun toEntityKeepsLocalValuesOnlyWhereTheResponseIsSilent() {
        // With no existing entity, the ISO resolved_at string becomes epoch milliseconds, and
        // validationStatus defaults to "verified".
        val old = response(
            """"youtube_channel_id":"UCold","resolved_url":"http://old","resolved_via":"cache",
               "resolved_at":"2026-07-06T10:00:00.000Z","bd_stream_headers":{"a":"b"}"""
        ).toEntity(gson)
        assertEquals(1783332000000L, old.resolvedAtEpochMs)
        assertEquals("verified", old.validationStatus)

        // This response omits youtube_channel_id, resolved_via and bd_stream_headers, so those
        // come from old. resolvedAtEpochMs also stays old's, resolvedUrl is not carried over, and
        // the qualities map and header map are stored as JSON strings.
        val fresh = response(""""resolved_qualities":{"720p":"u"},"resolved_at":"2026-07-06T11:00:00Z"""").toEntity(gson, old)
        assertEquals("UCold", fresh.youtubeChannelId)
        assertEquals("cache", fresh.resolvedVia)
        assertEquals(old.resolvedAtEpochMs, fresh.resolvedAtEpochMs)
        assertEquals("{\"a\":\"b\"}", fresh.bdStreamHeaders)
        assertEquals("{\"720p\":\"u\"}", fresh.resolvedQualities)
        assertNull(fresh.resolvedUrl)
    }

    @Test
    fun seedLoaderReadsTheBundledChannels() {
        val seeds = SeedLoader(ApplicationProvider.getApplicationContext<Context>(), gson).loadSeedChannels()
        assertTrue(seeds.map { it.category }.containsAll(listOf("news", "entertainment", "religious", "music")))
        val first = seeds.first()
        assertEquals("seed-${first.channelNumber}", first.id)
        assertEquals(first.resolvedUrl, first.lastGoodUrl)
        // resolvedUrl may be null, but never blank. The safe call turns a null into a pass.
        assertTrue(seeds.all { it.bdStreamUrl == null && it.resolvedUrl?.isBlank() != true })
    }
}
