/*
 * Chooses what a channel should play: it loads the channel row by id or by number through the DAO,
 * then checks a fixed order of candidates: a fresh resolved URL, then a fresh last good URL, then
 * a fallback intent, else nothing. The result carries the chosen URL, a tag naming its source and
 * the channel entity, so the caller can act on the tag. selectQualityUrl is separate from this
 * order and pulls a per-resolution URL out of the channel's stored quality text. The remaining
 * suspend methods read straight from the DAO.
 */
package com.mirelix.player

import android.util.Log
import com.mirelix.data.db.dao.ChannelDao
import com.mirelix.data.db.entities.ChannelEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StreamUrlSelector @Inject constructor(
    private val channelDao: ChannelDao
) {

    /**
     * url is non-null only for RESOLVED_URL and LAST_GOOD_URL; channel is always set, so a caller
     * given FALLBACK_INTENT can read the intent URI from it.
     */
    data class StreamSelection(
        val url: String?,
        val source: StreamSource,
        val channel: ChannelEntity
    )

    enum class StreamSource {
        RESOLVED_URL,
        LAST_GOOD_URL,
        FALLBACK_INTENT,
        NONE
    }

    /**
     * Returns null only when no row matches the id; a found channel always yields a selection,
     * possibly tagged NONE.
     */
    suspend fun selectStream(channelId: String): StreamSelection? {
        val channel = channelDao.getById(channelId)
        if (channel == null) {
            Log.w("StreamUrlSelector", "Channel not found: $channelId")
            return null
        }
        return selectStreamForChannel(channel)
    }

    suspend fun selectStreamByNumber(channelNumber: Int): StreamSelection? {
        val channel = channelDao.getByNumber(channelNumber)
        if (channel == null) {
            Log.w("StreamUrlSelector", "Channel not found for number: $channelNumber")
            return null
        }
        return selectStreamForChannel(channel)
    }

    /**
     * A URL candidate must be non-blank, not a YouTube web URL, not flagged unplayable by
     * StreamUrlChecks, and fresh per UrlFreshness; the first to pass wins, so a stale resolvedUrl
     * falls through to lastGoodUrl.
     */
    private fun selectStreamForChannel(channel: ChannelEntity): StreamSelection {
        // Priority 1: resolved_url — only if not a YouTube web URL
        if (!channel.resolvedUrl.isNullOrBlank() &&
            !isYouTubeWebUrl(channel.resolvedUrl) &&
            !isUnplayableUrl(channel.resolvedUrl) &&
            UrlFreshness.isResolvedUrlFresh(channel)) {
            Log.d("StreamUrlSelector", "Using resolved_url for CH ${channel.channelNumber}")
            return StreamSelection(channel.resolvedUrl, StreamSource.RESOLVED_URL, channel)
        }

        // Priority 2: last_good_url — only if not a YouTube web URL
        if (!channel.lastGoodUrl.isNullOrBlank() &&
            !isYouTubeWebUrl(channel.lastGoodUrl) &&
            !isUnplayableUrl(channel.lastGoodUrl) &&
            UrlFreshness.isLastGoodUrlFresh(channel)) {
            Log.d("StreamUrlSelector", "Using last_good_url for CH ${channel.channelNumber}")
            return StreamSelection(channel.lastGoodUrl, StreamSource.LAST_GOOD_URL, channel)
        }

        // Priority 3: fallback_intent_uri
        if (!channel.fallbackIntentUri.isNullOrBlank()) {
            Log.d("StreamUrlSelector", "No fresh stream URL, will use fallback intent for CH ${channel.channelNumber}")
            // url stays null here; the caller has to launch channel.fallbackIntentUri itself.
            return StreamSelection(null, StreamSource.FALLBACK_INTENT, channel)
        }

        // Priority 4: nothing available
        Log.w("StreamUrlSelector", "No playback option for CH ${channel.channelNumber}")
        return StreamSelection(null, StreamSource.NONE, channel)
    }

    /**
     * AUTO, absent or "{}" quality text, and any quality without a key all return
     * channel.resolvedUrl as stored, with no freshness or URL-type check applied.
     */
    fun selectQualityUrl(channel: ChannelEntity, quality: MireLixPlayer.Quality): String? {
        if (quality == MireLixPlayer.Quality.AUTO) return channel.resolvedUrl

        val qualitiesJson = channel.resolvedQualities
        if (qualitiesJson.isNullOrBlank() || qualitiesJson == "{}") return channel.resolvedUrl

        val qualityKey = when (quality) {
            MireLixPlayer.Quality.P1080 -> "1080"
            MireLixPlayer.Quality.P720 -> "720"
            MireLixPlayer.Quality.P480 -> "480"
            MireLixPlayer.Quality.P360 -> "360"
            else -> return channel.resolvedUrl
        }

        // Matches the quoted key with an optional p, a colon and a quoted value up to the next
        // double quote; for {"720p":"X"} and P720 this returns X, and no match returns
        // resolvedUrl.
        return Regex("""\"$qualityKey[p]?\"\s*:\s*\"([^\"]+)\"""")
            .find(qualitiesJson)?.groupValues?.get(1) ?: channel.resolvedUrl
    }

    /**
     * Reads the row again on each call and applies no freshness check.
     */
    suspend fun getLastGoodUrl(channelId: String): String? {
        return channelDao.getById(channelId)?.lastGoodUrl
    }

    suspend fun getChannel(channelId: String): ChannelEntity? {
        return channelDao.getById(channelId)
    }

    suspend fun getAllActiveChannelNumbers(): List<Int> {
        return channelDao.getAllActiveChannelNumbers()
    }

    private fun isYouTubeWebUrl(url: String?) = StreamUrlChecks.isYouTubeWebUrl(url)

    private fun isUnplayableUrl(url: String?) = StreamUrlChecks.isUnplayableUrl(url)

    suspend fun getChannelByNumber(channelNumber: Int): ChannelEntity? {
        return channelDao.getByNumber(channelNumber)
    }
}
