/*
 * Sends the user to YouTube content outside the app's own player. launchYouTubeIntent first checks
 * whether any of three YouTube packages is installed. If one is, buildYouTubeIntent makes an HTTPS
 * ACTION_VIEW intent pinned to the first installed app in TV, Fire TV, mobile order. If none is,
 * tryBrowserFallback opens the same kind of URL in a browser, pinned to Silk when it is present.
 * Both paths choose the URL from the video ID first, then the normalized fallback URI, then the
 * channel ID. Launch exceptions are caught, and every outcome is returned as a FallbackResult,
 * with a toast on success.
 */
package com.mirelix.player

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.mirelix.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * FallbackIntentHandler — launches a YouTube fallback intent.
 *
 * Rules:
 *  - If a YouTube app is installed: open an HTTPS YouTube URI, preferring the TV app,
 *    then the Fire TV app, then the mobile app
 *  - Otherwise: open the HTTPS URI in a browser, preferring Amazon Silk if installed
 */
@Singleton
class FallbackIntentHandler @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * launched is true only when startActivity returned without throwing, and youtubeInstalled
     * records which branch produced the result. Every return here fills message and messageBn from
     * the same string resource.
     */
    data class FallbackResult(
        val launched: Boolean,
        val youtubeInstalled: Boolean,
        val message: String,
        val messageBn: String
    )

    /**
     * Launch fallback YouTube intent for the given channel.
     */
    fun launchYouTubeIntent(
        youtubeChannelId: String?,
        fallbackIntentUri: String?,
        youtubeVideoId: String? = null
    ): FallbackResult {
        // Check if YouTube is installed
        val youtubeInstalled = isYouTubeInstalled()
        /**
         * The branches differ when all three inputs are blank: the browser path returns a failure,
         * while the YouTube path opens the YouTube home page.
         */
        if (!youtubeInstalled) {
            Log.w(TAG, "YouTube app not installed, trying browser fallback")
            return tryBrowserFallback(youtubeChannelId, fallbackIntentUri, youtubeVideoId)
        }

        // Build the intent
        val intent = buildYouTubeIntent(youtubeChannelId, fallbackIntentUri, youtubeVideoId)

        return try {
            // The context is the application context rather than an Activity, so starting an
            // activity without FLAG_ACTIVITY_NEW_TASK would throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Toast.makeText(context, context.getString(R.string.opening_in_youtube), Toast.LENGTH_SHORT).show()
            Log.d(TAG, "Launched YouTube intent: ${intent.data}")
            FallbackResult(
                launched = true,
                youtubeInstalled = true,
                message = context.getString(R.string.opening_in_youtube),
                messageBn = context.getString(R.string.opening_in_youtube)
            )
        } catch (e: Exception) {
            // This catches cases such as the pinned app not resolving the URI. The result reports
            // the app as installed but not launched, and no browser retry is made.
            Log.e(TAG, "Failed to launch YouTube intent", e)
            FallbackResult(
                launched = false,
                youtubeInstalled = true,
                message = context.getString(R.string.channel_unavailable),
                messageBn = context.getString(R.string.channel_unavailable)
            )
        }
    }

    private fun tryBrowserFallback(
        youtubeChannelId: String?,
        fallbackIntentUri: String?,
        youtubeVideoId: String?
    ): FallbackResult {
        val url = when {
            !youtubeVideoId.isNullOrBlank() -> "https://www.youtube.com/watch?v=$youtubeVideoId"
            !fallbackIntentUri.isNullOrBlank() -> normalizeYouTubeUri(fallbackIntentUri)
            !youtubeChannelId.isNullOrBlank() -> "https://www.youtube.com/channel/$youtubeChannelId/live"
            else -> null
        }

        // With no usable input there is nothing to open, so the method reports channel_unavailable
        // without starting anything.
        if (url == null) {
            return FallbackResult(
                launched = false,
                youtubeInstalled = false,
                message = context.getString(R.string.channel_unavailable),
                messageBn = context.getString(R.string.channel_unavailable)
            )
        }

        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Without Silk the package stays unset and the system picks the default handler.
                // If no app handles the URL, startActivity throws and the catch below returns
                // launched = false.
                if (isPackageInstalled(AMAZON_SILK_PACKAGE)) {
                    setPackage(AMAZON_SILK_PACKAGE)
                }
            }
            context.startActivity(intent)
            Toast.makeText(context, context.getString(R.string.opening_in_browser), Toast.LENGTH_SHORT).show()
            Log.d(TAG, "Launched browser fallback: $url")
            FallbackResult(
                launched = true,
                youtubeInstalled = false,
                message = context.getString(R.string.opening_in_browser),
                messageBn = context.getString(R.string.opening_in_browser)
            )
        } catch (e: Exception) {
            Log.e(TAG, "Browser fallback failed", e)
            FallbackResult(
                launched = false,
                youtubeInstalled = false,
                message = context.getString(R.string.channel_unavailable),
                messageBn = context.getString(R.string.channel_unavailable)
            )
        }
    }

    private fun buildYouTubeIntent(
        youtubeChannelId: String?,
        fallbackIntentUri: String?,
        youtubeVideoId: String?
    ): Intent {
        // 1. If we have a specific video ID, open it directly
        if (!youtubeVideoId.isNullOrBlank()) {
            return makeYouTubeIntent("https://www.youtube.com/watch?v=$youtubeVideoId")
        }

        // 2. If we have a fallback intent URI, normalize it to HTTPS
        if (!fallbackIntentUri.isNullOrBlank()) {
            return makeYouTubeIntent(normalizeYouTubeUri(fallbackIntentUri))
        }

        // 3. Build from channel ID
        if (!youtubeChannelId.isNullOrBlank()) {
            return makeYouTubeIntent("https://www.youtube.com/channel/$youtubeChannelId/live")
        }

        // 4. Last resort: open YouTube home
        return makeYouTubeIntent("https://www.youtube.com")
    }

    internal fun normalizeYouTubeUri(uri: String): String {
        return if (uri.startsWith("vnd.youtube:")) {
            val videoId = uri.removePrefix("vnd.youtube:")
            "https://www.youtube.com/watch?v=$videoId"
        } else {
            uri.replace("youtube://www.youtube.com/", "https://www.youtube.com/")
                .replace("youtube://", "https://www.youtube.com/")
        }
    }

    /**
     * The preference order is the same one isYouTubeInstalled checks, so after that check passes
     * one of these packages is normally set. If none is found, the intent is left unpinned.
     */
    private fun makeYouTubeIntent(uri: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Prefer the TV YouTube app, then Fire TV, then the mobile app
        if (isPackageInstalled(YOUTUBE_TV_PACKAGE)) {
            intent.setPackage(YOUTUBE_TV_PACKAGE)
        } else if (isPackageInstalled(AMAZON_FIRE_YOUTUBE)) {
            intent.setPackage(AMAZON_FIRE_YOUTUBE)
        } else if (isPackageInstalled(YOUTUBE_PACKAGE)) {
            intent.setPackage(YOUTUBE_PACKAGE)
        }
        return intent
    }

    private fun isYouTubeInstalled(): Boolean {
        return isPackageInstalled(YOUTUBE_TV_PACKAGE) ||
                isPackageInstalled(AMAZON_FIRE_YOUTUBE) ||
                isPackageInstalled(YOUTUBE_PACKAGE)
    }

    /**
     * getPackageInfo throws when the package is absent, and any exception is treated as not
     * installed. API 33 and later need the PackageInfoFlags overload; older releases use the
     * deprecated int form.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= 33) {
                context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(packageName, 0)
            }
            true
        } catch (e: Exception) {
            Log.d(TAG, "Package $packageName not found: ${e.javaClass.simpleName}")
            false
        }
    }

    companion object {
        private const val TAG = "FallbackIntent"
        private const val YOUTUBE_PACKAGE = "com.google.android.youtube"
        private const val YOUTUBE_TV_PACKAGE = "com.google.android.youtube.tv"
        private const val AMAZON_FIRE_YOUTUBE = "com.amazon.firetv.youtube"
        private const val AMAZON_SILK_PACKAGE = "com.amazon.cloud9"
    }
}
