package com.mirelix.player.strategy

import com.mirelix.data.db.entities.ChannelEntity

/**
 * A single playback strategy that knows how to determine whether it can play
 * a particular channel, and what action to take if so.
 */
interface PlaybackStrategy {

    /** Human-readable name for logging/debugging */
    val name: String

    /**
     * Returns true if this strategy can play the given channel.
     */
    suspend fun canPlay(channel: ChannelEntity): Boolean

    /**
     * Returns the PlaybackAction the UI should execute to play this channel.
     * Returns null if this strategy cannot handle the channel.
     *
     * @param channel the channel to play
     */
    suspend fun getPlaybackAction(
        channel: ChannelEntity
    ): PlaybackAction?
}
