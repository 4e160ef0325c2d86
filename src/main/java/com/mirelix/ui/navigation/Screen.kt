/*
 * Defines the app's navigation destinations as singleton objects, each holding a route string.
 * Three of these routes contain an argument segment in braces. Each of those three objects has a
 * createRoute that puts a value in place of that segment to give a concrete path.
 */
package com.mirelix.ui.navigation

sealed class Screen(val route: String) {
    object Splash : Screen("splash")

    // Login Screen Routes
    object Login : Screen("login")
    object Register : Screen("register")

    // Main App Routes
    object Home : Screen("home")
    object Player : Screen("player/{channelNumber}") {
        /**
         * Inserts the number as text, so createRoute(7) gives "player/7", the concrete form of
         * "player/{channelNumber}".
         */
        fun createRoute(channelNumber: Int): String = "player/$channelNumber"
    }
    object Search : Screen("search")
    object Settings : Screen("settings")

    // VOD Routes
    object Vod : Screen("vod")
    object VodDetail : Screen("vod/{vodId}") {
        fun createRoute(vodId: String): String = "vod/$vodId"
    }
    /**
     * createRoute("abc") gives "vod/player/abc"; the id is inserted exactly as given, with no
     * encoding.
     */
    object VodPlayer : Screen("vod/player/{vodId}") {
        fun createRoute(vodId: String): String = "vod/player/$vodId"
    }

    // Settings Sub-routes
    object Epg : Screen("epg")
    object CustomSources : Screen("custom-sources")
    object Screensaver : Screen("screensaver")
    object ParentalControls : Screen("parental-controls")
    object WatchLater : Screen("watchlater")

    // Account & Subscription Routes
    object Account : Screen("account")
    object Paywall : Screen("paywall")

    // First-run onboarding & TV pairing
    object Onboarding : Screen("onboarding")
    object TvPairing : Screen("tv-pairing")

    // Profile switcher
    object ProfileSwitcher : Screen("profiles")

    object Update : Screen("update")
    object Feedback : Screen("feedback")
    object SoakTest : Screen("soak-test")
}
