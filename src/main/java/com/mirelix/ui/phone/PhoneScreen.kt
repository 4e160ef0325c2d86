/*
 * Defines the phone app's four tab destinations plus a parameterized player route; each tab
 * bundles its navigation route string with the label resource and icon its tab item shows.
 */
package com.mirelix.ui.phone

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

import com.mirelix.R

/**
 * Phone navigation destinations.
 *
 * `labelRes` and `icon` are colocated with `route`.
 */
sealed class PhoneScreen(
    val route: String,
    @StringRes val labelRes: Int,
    val icon: ImageVector,
) {
    data object Watch : PhoneScreen("phone_watch", R.string.tab_watch, Icons.Filled.Home)
    data object Guide : PhoneScreen("phone_guide", R.string.tab_guide, Icons.Filled.DateRange)
    data object Remote : PhoneScreen("phone_remote", R.string.tab_remote, Icons.Filled.Phone)
    data object Settings : PhoneScreen(
        "phone_settings",
        R.string.tab_settings,
        Icons.Filled.Settings,
    )

    companion object {
        /**
         * Pattern form of the player route; the braces mark the argument name that playerRoute
         * replaces with a concrete number, e.g. 7 gives "phone_player/7".
         */
        const val PLAYER_ROUTE = "phone_player/{channelNumber}"

        fun playerRoute(channelNumber: Int) = "phone_player/$channelNumber"
    }
}
