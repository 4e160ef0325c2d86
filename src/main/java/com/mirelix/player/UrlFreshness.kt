/*
 * Decides whether a channel's stored URLs can still be used, comparing their stored timestamps to
 * the system clock against a 90-minute limit; StreamUrlSelector uses these checks for its first
 * two choices.
 */
package com.mirelix.player

import com.mirelix.data.db.entities.ChannelEntity

/** Checks whether a resolved stream URL is still fresh (valid for 90 min). */
object UrlFreshness {
    /**
     * 90 × 60,000 = 5,400,000 ms.
     */
    private const val YTDLP_MAX_AGE_MS = 90L * 60_000L

    fun isResolvedUrlFresh(entity: ChannelEntity): Boolean {
        // Manual URLs never expire and a missing timestamp counts as fresh; with the strict
        // comparison, 89 minutes old is fresh and 90 minutes is not.
        if (entity.resolvedVia == "manual") return true
        val at = entity.resolvedAtEpochMs ?: return true
        return System.currentTimeMillis() - at < YTDLP_MAX_AGE_MS
    }

    fun isLastGoodUrlFresh(entity: ChannelEntity): Boolean {
        // Unlike the resolved check, there is no manual exemption here.
        val at = entity.lastGoodAtEpochMs ?: return true
        return System.currentTimeMillis() - at < YTDLP_MAX_AGE_MS
    }
}
