/*
 * Picks an in-app HLS stream from a channel's stored URLs. A URL qualifies only if it is
 * non-blank, is not a YouTube web URL, is not flagged unplayable by StreamUrlChecks, and
 * UrlFreshness judges it fresh. canPlay and getPlaybackAction apply the same tests in the same
 * order, with resolvedUrl checked before lastGoodUrl. So, if freshness does not change between the
 * two calls, a true canPlay is followed by an action.
 */
package com.mirelix.player.strategy

import android.util.Log
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.player.StreamUrlChecks
import com.mirelix.player.UrlFreshness
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Plays HLS URLs that are NOT YouTube web URLs
 * and are still fresh. Prefers `resolved_url` over `last_good_url`.
 * In-app only — no external player intents.
 */
@Singleton
class LicensedHlsStrategy @Inject constructor() : PlaybackStrategy {

    override val name = "LicensedHls"

    companion object {
        private const val TAG = "PlaybackStrategy"
    }

    override suspend fun canPlay(channel: ChannelEntity): Boolean {
        return (isPlayableHlsUrl(channel.resolvedUrl) && UrlFreshness.isResolvedUrlFresh(channel)) ||
            (isPlayableHlsUrl(channel.lastGoodUrl) && UrlFreshness.isLastGoodUrlFresh(channel))
    }

    override suspend fun getPlaybackAction(channel: ChannelEntity): PlaybackAction? {
        if (isPlayableHlsUrl(channel.resolvedUrl) && UrlFreshness.isResolvedUrlFresh(channel)) {
            Log.d(TAG, "[$name] Using resolved_url for CH ${channel.channelNumber}")
            // isPlayableHlsUrl has just rejected a null value, which is what the !! relies on.
            return PlaybackAction.PlayHls(channel.resolvedUrl!!, true)
        }
        // Reached when resolvedUrl is missing, unplayable or stale; for example, a stale
        // resolvedUrl with a fresh lastGoodUrl plays the lastGoodUrl.
        if (isPlayableHlsUrl(channel.lastGoodUrl) && UrlFreshness.isLastGoodUrlFresh(channel)) {
            Log.d(TAG, "[$name] Using last_good_url for CH ${channel.channelNumber}")
            return PlaybackAction.PlayHls(channel.lastGoodUrl!!, true)
        }
        return null
    }

    private fun isPlayableHlsUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        if (StreamUrlChecks.isYouTubeWebUrl(url)) return false
        return !StreamUrlChecks.isUnplayableUrl(url)
    }
}
