package com.mirelix.player

/**
 * Checks for stream URLs that cannot be played directly.
 */
object StreamUrlChecks {

    /**
     * YouTube web URLs (youtube.com/watch, youtu.be/).
     */
    fun isYouTubeWebUrl(url: String?): Boolean {
        // Case-sensitive substring match anywhere in the URL. Null gives false.
        if (url == null) return false
        return url.contains("youtube.com/watch") || url.contains("youtu.be/")
    }

    /**
     * GoogleVideo URLs (manifest.googlevideo.com, .googlevideo.com/videoplayback).
     */
    fun isUnplayableUrl(url: String?): Boolean {
        // Same matching as isYouTubeWebUrl. Null gives false.
        if (url == null) return false
        return url.contains("manifest.googlevideo.com")
                || url.contains(".googlevideo.com/videoplayback")
    }
}
