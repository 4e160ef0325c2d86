package com.mirelix.player.strategy

import com.mirelix.data.db.entities.ChannelEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Disabled: deep links to partner apps are not used.
 * Always reports that it cannot play and yields no action.
 */
@Singleton
class PartnerDeepLinkStrategy @Inject constructor() : PlaybackStrategy {

    override val name = "PartnerDeepLink"

    /**
     * The channel is never inspected, so every input gives the same answer.
     */
    override suspend fun canPlay(channel: ChannelEntity): Boolean = false

    override suspend fun getPlaybackAction(channel: ChannelEntity): PlaybackAction? = null
}
