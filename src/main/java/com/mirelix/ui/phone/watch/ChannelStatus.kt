package com.mirelix.ui.phone.watch

/**
 * Broadcast state of a channel.
 */
enum class ChannelStatus { LIVE, YOUTUBE, OFF }
