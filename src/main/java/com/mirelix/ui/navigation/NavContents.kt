/*
 * Adapts each screen composable to the TV navigation graph by turning its callbacks into
 * NavHostController calls. Forward moves push a route and Back pops one, while Splash and
 * Onboarding replace themselves with Home. Channel picks from Home, Search, EPG and Watch Later
 * all go through toPlayer, so each one stacks a Player over the screen that chose it. Detail
 * screens read their argument from the back-stack entry current at first composition, and the
 * remembered helper keeps that bundle across recompositions.
 */
package com.mirelix.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.mirelix.ui.auth.AccountScreen
import com.mirelix.ui.auth.LoginScreen
import com.mirelix.ui.auth.RegisterScreen
import com.mirelix.ui.components.SplashScreen
import com.mirelix.ui.dev.SoakTestScreen
import com.mirelix.ui.epg.EpgScreen
import com.mirelix.ui.home.HomeScreen
import com.mirelix.ui.onboarding.OnboardingScreen
import com.mirelix.ui.paywall.PaywallScreen
import com.mirelix.ui.player.PlayerScreen
import com.mirelix.ui.profiles.ProfileSwitcherScreen
import com.mirelix.ui.screensaver.ScreensaverScreen
import com.mirelix.ui.search.SearchScreen
import com.mirelix.ui.settings.CustomSourcesScreen
import com.mirelix.ui.settings.FeedbackScreen
import com.mirelix.ui.settings.ParentalControlsScreen
import com.mirelix.ui.settings.SettingsScreen
import com.mirelix.ui.settings.TvPairingScreen
import com.mirelix.ui.update.UpdateScreen
import com.mirelix.ui.vod.VodDetailScreen
import com.mirelix.ui.vod.VodPlayerScreen
import com.mirelix.ui.vod.VodScreen
import com.mirelix.ui.watchlater.WatchLaterScreen

// Sign-in, paywall and logout callbacks navigate nowhere: MainActivity's gate watches the stored
// login and subscription, and AppNavigation then starts again at Login, Paywall or Splash.

/** The arguments of the entry this screen was opened with. */
@Composable
private fun NavHostController.arguments() = remember { currentBackStackEntry?.arguments }

/**
 * Takes a plain Int, so it can be passed by reference wherever a screen expects an (Int) -> Unit
 * click callback.
 */
private fun NavHostController.toPlayer(channelNumber: Int) = navigate(Screen.Player.createRoute(channelNumber))

/**
 * Popping Splash inclusively leaves Home as the root, so Back from Home leaves the graph instead
 * of showing the splash again.
 */
@Composable
internal fun SplashContent(navController: NavHostController) = SplashScreen(onFinished = {
    navController.navigate(Screen.Home.route) { popUpTo(Screen.Splash.route) { inclusive = true } }
})

/**
 * Same replacement as Splash: once onboarding completes, it is gone from the stack.
 */
@Composable
internal fun OnboardingContent(navController: NavHostController) = OnboardingScreen(onComplete = {
    navController.navigate(Screen.Home.route) { popUpTo(Screen.Onboarding.route) { inclusive = true } }
})

@Composable
internal fun HomeContent(navController: NavHostController) = HomeScreen(
    onChannelClick = navController::toPlayer,
    onNavigateToSearch = { navController.navigate(Screen.Search.route) },
    onNavigateToSettings = { navController.navigate(Screen.Settings.route) },
    onNavigateToEpg = { navController.navigate(Screen.Epg.route) },
    onNavigateToVod = { navController.navigate(Screen.Vod.route) },
    onNavigateToWatchLater = { navController.navigate(Screen.WatchLater.route) },
)

/**
 * A null bundle gives channel 1, but a bundle without channelNumber gives 0, because Bundle.getInt
 * defaults to 0. Demo expiry pushes Paywall over the player, which stays beneath it.
 */
@Composable
internal fun PlayerContent(navController: NavHostController) = PlayerScreen(
    initialChannelNumber = navController.arguments()?.getInt("channelNumber") ?: 1,
    onBack = { navController.popBackStack() },
    onDemoExpired = { navController.navigate(Screen.Paywall.route) },
)

/**
 * Every settings destination is pushed over Settings, so Back from any of them returns here.
 */
@Composable
internal fun SettingsContent(navController: NavHostController) = SettingsScreen(
    onNavigateToUpdate = { navController.navigate(Screen.Update.route) },
    onNavigateToProfiles = { navController.navigate(Screen.ProfileSwitcher.route) },
    onNavigateToParentalControls = { navController.navigate(Screen.ParentalControls.route) },
    onNavigateToCustomSources = { navController.navigate(Screen.CustomSources.route) },
    onNavigateToFeedback = { navController.navigate(Screen.Feedback.route) },
    onNavigateToSoakTest = { navController.navigate(Screen.SoakTest.route) },
    onNavigateToAccount = { navController.navigate(Screen.Account.route) },
    onNavigateToTvPairing = { navController.navigate(Screen.TvPairing.route) },
    onBack = { navController.popBackStack() },
)

@Composable
internal fun SearchContent(navController: NavHostController) =
    SearchScreen(onChannelClick = navController::toPlayer, onBack = { navController.popBackStack() })

@Composable
internal fun EpgContent(navController: NavHostController) =
    EpgScreen(onChannelClick = navController::toPlayer, onBack = { navController.popBackStack() })

/**
 * Each click opens a new detail entry for the clicked vodId.
 */
@Composable
internal fun VodContent(navController: NavHostController) =
    VodScreen(onVodClick = { navController.navigate(Screen.VodDetail.createRoute(it)) })

/**
 * A missing vodId becomes an empty string. Related titles push further detail entries, so details
 * can stack several deep and Back walks through them one by one.
 */
@Composable
internal fun VodDetailContent(navController: NavHostController) = VodDetailScreen(
    vodId = navController.arguments()?.getString("vodId").orEmpty(),
    onPlay = { navController.navigate(Screen.VodPlayer.createRoute(it)) },
    onRelatedClick = { navController.navigate(Screen.VodDetail.createRoute(it)) },
    onBack = { navController.popBackStack() },
)

/**
 * Reached through a detail screen's onPlay, so popping here lands back on that title's details.
 */
@Composable
internal fun VodPlayerContent(navController: NavHostController) = VodPlayerScreen(
    vodId = navController.arguments()?.getString("vodId").orEmpty(),
    onBack = { navController.popBackStack() },
)

@Composable
internal fun WatchLaterContent(navController: NavHostController) =
    WatchLaterScreen(onChannelClick = navController::toPlayer, onBack = { navController.popBackStack() })

/**
 * Choosing a profile and pressing Back do the same thing: both pop to the screen that opened the
 * switcher.
 */
@Composable
internal fun ProfileSwitcherContent(navController: NavHostController) =
    ProfileSwitcherScreen(onProfileSelected = { navController.popBackStack() }, onBack = { navController.popBackStack() })

@Composable
internal fun ParentalControlsContent(navController: NavHostController) =
    ParentalControlsScreen(onBack = { navController.popBackStack() })

@Composable
internal fun FeedbackContent(navController: NavHostController) =
    FeedbackScreen(onBack = { navController.popBackStack() })

@Composable
internal fun TvPairingContent(navController: NavHostController) =
    TvPairingScreen(onBack = { navController.popBackStack() })

@Composable
internal fun CustomSourcesContent(navController: NavHostController) =
    CustomSourcesScreen(onBack = { navController.popBackStack() })

@Composable
internal fun UpdateContent(navController: NavHostController) =
    UpdateScreen(onSkip = { navController.popBackStack() })

@Composable
internal fun SoakTestContent(navController: NavHostController) =
    SoakTestScreen(onBack = { navController.popBackStack() })

/**
 * Takes a plain callback rather than the controller, so the caller decides what dismissing the
 * screensaver does.
 */
@Composable
internal fun ScreensaverContent(navigateBack: () -> Unit) = ScreensaverScreen(onDismiss = navigateBack)

@Composable
internal fun LoginContent(navController: NavHostController) =
    LoginScreen(onLoginSuccess = {}, onNavigateToRegister = { navController.navigate(Screen.Register.route) })

/**
 * Going to Login pops instead of pushing, because Register is pushed from Login, and this avoids a
 * second Login entry.
 */
@Composable
internal fun RegisterContent(navController: NavHostController) =
    RegisterScreen(onRegisterSuccess = {}, onNavigateToLogin = { navController.popBackStack() })

@Composable
internal fun PaywallContent(navController: NavHostController) =
    PaywallScreen(onSubscriptionActive = {}, onLogout = {})

@Composable
internal fun AccountContent(navController: NavHostController) =
    AccountScreen(onLoggedOut = {}, onBack = { navController.popBackStack() })
