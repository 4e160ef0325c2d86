/*
 * Reads the bundled seed_channels raw resource, parses it with Gson into SeedChannel records and
 * turns each into a ChannelEntity. loadSeedChannels keeps no cache, so every call re-reads and
 * re-parses the file.
 */
package com.mirelix.data.seed

import android.content.Context
import com.mirelix.R
import com.mirelix.data.db.entities.ChannelEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SeedLoader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) {
    fun loadSeedChannels(): List<ChannelEntity> {
        // use closes the resource stream once the text is read, even if reading throws.
        val json = context.resources.openRawResource(R.raw.seed_channels)
            .bufferedReader()
            .use { it.readText() }
        // The anonymous TypeToken subclass keeps the List<SeedChannel> element type, which erasure
        // would otherwise drop.
        val type = object : TypeToken<List<SeedChannel>>() {}.type
        val seedChannels: List<SeedChannel> = gson.fromJson(json, type)
        return seedChannels.map { seed ->
            // Blank URLs in the seed file are stored as null
            val streamUrl = seed.stream_url?.takeIf { it.isNotBlank() }
            // The id gets a prefix, so channel 5 becomes "seed-5"; the cleaned stream URL fills
            // two constructor slots.
            ChannelEntity(
                "seed-${seed.channel_number}",
                seed.channel_number,
                seed.name,
                seed.name_bn,
                seed.slug,
                seed.category,
                seed.youtube_channel_id,
                streamUrl,
                null,
                streamUrl,
                seed.fallback_intent_uri,
                seed.logo_url,
                seed.is_active,
                false,
                "verified",
                true,
                bdStreamUrl = seed.bd_stream_url?.takeIf { it.isNotBlank() },
                bdOnly = seed.bd_only
            )
        }
    }
}
