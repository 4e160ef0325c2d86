package com.mirelix.util

import android.content.Intent
import com.mirelix.ui.navigation.Screen
import java.net.URI

/**
 * Turns a `babatv://` deep link or a `navigate_to_channel` extra into a Navigation route.
 */
object AppDeepLink {

    fun resolveRoute(intent: Intent?): String? {
        val directNav = intent?.getIntExtra("navigate_to_channel", -1)?.takeIf { it > 0 }
        return resolveRoute(intent?.action, intent?.dataString, directNav)
    }

    /**
     * The host is the kind of route; the first path segment is the id.
     */
    fun resolveRoute(action: String?, dataString: String?, extraChannel: Int?): String? {
        if (extraChannel != null && extraChannel > 0) {
            return Screen.Player.createRoute(extraChannel)
        }
        if (action != Intent.ACTION_VIEW || dataString.isNullOrBlank()) {
            return null
        }
        val uri = runCatching { URI(dataString) }.getOrNull() ?: return null
        if (uri.scheme != "babatv") return null

        val path = (uri.path ?: return null).trim('/').split('/')
        val id = path.firstOrNull()?.takeIf { it.isNotBlank() } ?: return null

        return when (uri.host) {
            "channel" -> id.toIntOrNull()?.let { Screen.Player.createRoute(it) }
            "vod" -> Screen.VodDetail.createRoute(id)
            "vod-player" -> Screen.VodPlayer.createRoute(id)
            else -> null
        }
    }
}
