/*
 * Picks a LaunchIntent action for any channel with a non-blank intent URI, YouTube channel ID or
 * live video ID. Both methods apply the same three-field test and keep no state, so
 * getPlaybackAction returns null exactly when canPlay is false.
 */
package com.mirelix.player.strategy

import android.util.Log
import com.mirelix.data.db.entities.ChannelEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Launches YouTube via Intent when the channel has an intent URI,
 * a YouTube channel ID or a live video ID.
 */
@Singleton
class YouTubeAuthorisedStrategy @Inject constructor() : PlaybackStrategy {

    companion object {
        private const val TAG = "PlaybackStrategy"
    }

    override val name = "YouTubeAuthorised"

    override suspend fun canPlay(channel: ChannelEntity): Boolean {
        return !channel.fallbackIntentUri.isNullOrBlank() ||
               !channel.youtubeChannelId.isNullOrBlank() ||
               !channel.youtubeLiveVideoId.isNullOrBlank()
    }

    override suspend fun getPlaybackAction(
        channel: ChannelEntity
    ): PlaybackAction? {
        // Blank counts as missing, so a channel with only a blank ID still returns null here.
        if (channel.fallbackIntentUri.isNullOrBlank() 
            && channel.youtubeChannelId.isNullOrBlank() 
            && channel.youtubeLiveVideoId.isNullOrBlank()) return null
        Log.d(TAG, "[$name] Using YouTube intent for CH ${channel.channelNumber} (videoId=${channel.youtubeLiveVideoId}, intentUri=${channel.fallbackIntentUri?.take(40)})")
        // Fields are copied as stored, so a blank channel ID passes through beside a usable video
        // ID; targetPackage stays null.
        return PlaybackAction.LaunchIntent(
            youtubeChannelId     = channel.youtubeChannelId,
            fallbackIntentUri    = channel.fallbackIntentUri,
            youtubeVideoId       = channel.youtubeLiveVideoId
        )
    }
}
