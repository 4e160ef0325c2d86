/*
 * Registers a playback strategy under the name ExperimentalResolver that never takes a channel:
 * canPlay is always false and getPlaybackAction always returns null.
 */
package com.mirelix.player.strategy

import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.player.StreamUrlChecks
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Disabled placeholder. Persisted `resolved_url` is handled by [LicensedHlsStrategy].
 */
@Singleton
class ExperimentalResolverStrategy @Inject constructor() : PlaybackStrategy {

    override val name = "ExperimentalResolver"

    companion object {
        private const val TAG = "PlaybackStrategy"
    }

    override suspend fun canPlay(channel: ChannelEntity): Boolean = false

    override suspend fun getPlaybackAction(channel: ChannelEntity): PlaybackAction? = null

    @Suppress("UnusedPrivateMember")
    private fun isExperimentallyPlayable(url: String?): Boolean {
        // Null or blank URLs are rejected before the YouTube web URL check is run.
        if (url.isNullOrBlank()) return false
        return !StreamUrlChecks.isYouTubeWebUrl(url)
    }
}
