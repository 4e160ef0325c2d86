package com.mirelix.player.strategy

/**
 * Represents the action to take for a given channel.
 */
sealed class PlaybackAction {
    /**
     * Play an HLS stream directly.
     */
    data class PlayHls(val url: String, val isLive: Boolean = true) : PlaybackAction()

    /**
     * Launch a YouTube Intent.
     * Contains the metadata needed to build the Intent.
     */
    data class LaunchIntent(
        val youtubeChannelId: String? = null,
        val fallbackIntentUri: String? = null,
        val youtubeVideoId: String? = null,
        val targetPackage: String? = null
    ) : PlaybackAction()

    /**
     * Load an embed URL in a WebView.
     */
    data class PlayInWebView(
        val embedUrl: String,
        val fallbackIntentUri: String? = null,
        val youtubeChannelId: String? = null
    ) : PlaybackAction()

    /**
     * The channel cannot be played on this device.
     */
    object Unavailable : PlaybackAction()
}
