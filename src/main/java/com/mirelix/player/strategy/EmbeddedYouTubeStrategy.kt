/*
 * Decides whether a channel can be watched as YouTube in an in-app WebView and builds the mobile
 * YouTube page to load. canPlay only checks that one of three fields is non-blank.
 * getPlaybackAction resolves a URL in a fixed priority: the live video ID, then a video or channel
 * ID parsed out of the fallback intent URI, then the stored YouTube channel ID. The action it
 * returns carries that URL together with the raw fallback URI and channel ID.
 */
package com.mirelix.player.strategy

import android.util.Log
import com.mirelix.data.db.entities.ChannelEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Prefers in-app WebView playback for YouTube channels when URLs are playable.
 */
@Singleton
class EmbeddedYouTubeStrategy @Inject constructor() : PlaybackStrategy {

    override val name = "EmbeddedYouTube"

    companion object {
        private const val TAG = "PlaybackStrategy"
    }

    override suspend fun canPlay(channel: ChannelEntity): Boolean {
        // True when any one of the three fields is non-blank; it does not check that the fallback
        // URI actually contains an ID that can be parsed.
        return !channel.youtubeLiveVideoId.isNullOrBlank() ||
            !channel.fallbackIntentUri.isNullOrBlank() ||
            !channel.youtubeChannelId.isNullOrBlank()
    }

    override suspend fun getPlaybackAction(channel: ChannelEntity): PlaybackAction? {
        val webUrl = buildWebViewUrl(channel) ?: return null
        Log.d(TAG, "[$name] WebView YouTube for CH ${channel.channelNumber}: $webUrl")
        return PlaybackAction.PlayInWebView(
            webUrl,
            channel.fallbackIntentUri,
            channel.youtubeChannelId,
        )
    }

    private fun buildWebViewUrl(channel: ChannelEntity): String? {
        // 1. Direct livestream video ID
        channel.youtubeLiveVideoId?.let {
            // Each source returns as soon as it yields a URL, so a live video ID wins even when
            // the intent URI names a different video.
            if (it.isNotBlank()) return embedUrl(it)
        }
        // 2. Intent URI with video ID or channel ID
        channel.fallbackIntentUri?.let { uri ->
            if (uri.isNotBlank()) {
                // The video ID is tried before the channel ID, so a URI carrying both opens the
                // video page.
                val videoId = extractVideoId(uri)
                if (videoId != null) return embedUrl(videoId)
                val ytChannelId = extractChannelId(uri)
                if (ytChannelId != null) return liveChannelUrl(ytChannelId)
            }
        }
        // 3. Pre-configured YouTube channel ID
        channel.youtubeChannelId?.let {
            if (it.isNotBlank()) return liveChannelUrl(it)
        }
        // Reached when no source yields an ID, for example a fallback URI that contains neither a
        // video nor a channel ID.
        return null
    }

    /** Mobile YouTube watch URL for WebView */
    private fun embedUrl(videoId: String): String =
        "https://m.youtube.com/watch?v=$videoId"

    /** Mobile YouTube live channel URL for WebView fallback */
    private fun liveChannelUrl(channelId: String): String =
        "https://m.youtube.com/channel/$channelId/live"

    private fun extractVideoId(uri: String): String? {
        if (uri.startsWith("vnd.youtube:")) {
            // For this scheme everything after the prefix is taken as the ID with no length check,
            // so "vnd.youtube:abc" gives "abc".
            return uri.removePrefix("vnd.youtube:").takeIf { it.isNotBlank() }
        }
        val normalized = uri
            .replace("youtube://www.youtube.com/", "https://www.youtube.com/")
            .replace("youtube://", "https://www.youtube.com/")
        // Exactly 11 ID characters are captured, so "watch?v=AAAAAAAAAAA&t=5" gives "AAAAAAAAAAA"
        // and stops before "&t".
        Regex("""[?&]v=([a-zA-Z0-9_-]{11})""").find(normalized)?.let { return it.groupValues[1] }
        Regex("""youtu\.be/([a-zA-Z0-9_-]{11})""").find(normalized)?.let { return it.groupValues[1] }
        return null
    }

    private fun extractChannelId(uri: String): String? {
        val normalized = uri
            .replace("youtube://www.youtube.com/", "https://www.youtube.com/")
            .replace("youtube://", "https://www.youtube.com/")
        // The ID runs until the first character outside letters, digits, "_" and "-", so
        // ".../channel/UCx/live" gives "UCx".
        return Regex("""youtube\.com/channel/([a-zA-Z0-9_-]+)""")
            .find(normalized)?.groupValues?.get(1)
    }
}
