/*
 * Picks the app's first screen from login, paywall and onboarding state, then registers every
 * route in a single NavHost that shares one NavHostController. The paywall decision is computed
 * once per composition and feeds both the start-destination choice and the deep-link effect. A
 * deep link is replayed on top of Home only after login and paywall checks pass. Each screen
 * composable receives the shared controller, except the screensaver, which gets only a back
 * lambda.
 */
package com.mirelix.ui.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.mirelix.commercial.CommercialAccessPolicy
import com.mirelix.ui.animations.TVAnimations

/**
 * The boolean defaults describe a logged-in, subscribed user who sees the splash first. Callers
 * override them to change the start screen, and a non-blank deepLinkRoute requests a jump past it.
 */
@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController(),
    skipSplash: Boolean = false,
    startWithOnboarding: Boolean = false,
    isLoggedIn: Boolean = true,
    hasActiveSubscription: Boolean = true,
    deepLinkRoute: String? = null
) {
    // Both feature flags are passed as fixed true, so only isLoggedIn and hasActiveSubscription
    // can change this result between calls.
    val requiresPaywall = CommercialAccessPolicy.requiresPaywall(
        isCommercialAuthEnabled = true,
        isExternalCheckoutEnabled = true,
        isLoggedIn = isLoggedIn,
        hasActiveSubscription = hasActiveSubscription
    )
    // Branches are checked in order, so an earlier state wins. For example, isLoggedIn=false with
    // startWithOnboarding=true still starts at Login. A logged-in user who needs the paywall gets
    // Paywall even when skipSplash is true.
    val startDestination = when {
        !isLoggedIn -> Screen.Login.route
        requiresPaywall -> Screen.Paywall.route
        // Onboarding is reached only by a logged-in user who does not need the paywall.
        startWithOnboarding -> Screen.Onboarding.route
        skipSplash -> Screen.Home.route
        else -> Screen.Splash.route
    }

    // Keyed on all three inputs, so the effect reruns when a deep link arrives or when login or
    // paywall state changes. A link therefore held back during login is replayed once the user
    // passes both checks.
    LaunchedEffect(deepLinkRoute, isLoggedIn, requiresPaywall) {
        // A null or blank route does nothing. A link given to a logged-out user or one behind the
        // paywall is not followed while that holds, so those gates cannot be bypassed.
        if (!deepLinkRoute.isNullOrBlank() && isLoggedIn && !requiresPaywall) {
            // popUpTo(0) with inclusive clears the existing back stack, so Home becomes its base.
            // Pressing back from the deep-link target then lands on Home rather than Splash or
            // Login.
            navController.navigate(Screen.Home.route) { popUpTo(0) { inclusive = true } }
            // The raw string must match one of the route patterns registered below.
            // NavController.navigate(String) throws IllegalArgumentException when no destination
            // matches.
            navController.navigate(deepLinkRoute)
        }
    }

    // These are fallbacks for routes that set none. No route below overrides the pop transitions,
    // so every back navigation slides in from the right and out to the right.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = { TVAnimations.screenEnterTransition() },
        exitTransition = { TVAnimations.screenExitTransition() },
        popEnterTransition = { TVAnimations.slideInFromRight() },
        popExitTransition = { TVAnimations.slideOutToRight() }
    ) {
        // Splash Screen
        composable(
            route = Screen.Splash.route,
            enterTransition = { fadeIn(animationSpec = tween(300)) },
            exitTransition = { fadeOut(animationSpec = tween(300)) }
        ) {
            // Splash fades both ways over 300 ms, softer than the default screen transition.
            SplashContent(navController = navController)
        }

        // Onboarding
        composable(
            route = Screen.Onboarding.route,
            enterTransition = { TVAnimations.screenEnterTransition() },
            exitTransition = { TVAnimations.screenExitTransition() }
        ) {
            OnboardingContent(navController = navController)
        }

        // Home Screen
        composable(
            route = Screen.Home.route,
            enterTransition = { TVAnimations.screenEnterTransition() },
            exitTransition = { TVAnimations.screenExitTransition() }
        ) {
            HomeContent(navController = navController)
        }

        // Player Screen
        composable(
            route = Screen.Player.route,
            arguments = listOf(
                navArgument("channelNumber") { type = NavType.IntType }
            ),
            enterTransition = { fadeIn(animationSpec = tween(200)) },
            exitTransition = { fadeOut(animationSpec = tween(200)) }
        ) {
            // channelNumber is declared as IntType, so the matching route segment must parse as an
            // integer.
            PlayerContent(navController = navController)
        }

        // Settings Screen
        composable(
            route = Screen.Settings.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            SettingsContent(navController = navController)
        }

        // Search Screen
        composable(
            route = Screen.Search.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            SearchContent(navController = navController)
        }

        // EPG Screen
        composable(
            route = Screen.Epg.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            EpgContent(navController = navController)
        }

        // VOD Screen
        composable(
            route = Screen.Vod.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            VodContent(navController = navController)
        }

        // VOD Detail Screen
        composable(
            route = Screen.VodDetail.route,
            arguments = listOf(navArgument("vodId") { type = NavType.StringType }),
            enterTransition = { TVAnimations.screenEnterTransition() },
            exitTransition = { TVAnimations.screenExitTransition() }
        ) {
            // vodId is a string argument, so any text in that route segment is accepted.
            VodDetailContent(navController = navController)
        }

        // VOD Player Screen
        composable(
            route = Screen.VodPlayer.route,
            arguments = listOf(navArgument("vodId") { type = NavType.StringType }),
            enterTransition = { fadeIn(animationSpec = tween(200)) },
            exitTransition = { fadeOut(animationSpec = tween(200)) }
        ) {
            // VodPlayer declares the same vodId argument name as VodDetail, and fades over 200 ms
            // like the live Player.
            VodPlayerContent(navController = navController)
        }

        // Watch Later Screen
        composable(
            route = Screen.WatchLater.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            WatchLaterContent(navController = navController)
        }

        // Profile Switcher Screen
        composable(
            route = Screen.ProfileSwitcher.route,
            enterTransition = { TVAnimations.overlayEnterTransition() },
            exitTransition = { TVAnimations.overlayExitTransition() }
        ) {
            // Profile switching uses the overlay transitions instead of the slide used by other
            // settings-style screens.
            ProfileSwitcherContent(navController = navController)
        }

        // Parental Controls Screen
        composable(
            route = Screen.ParentalControls.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            ParentalControlsContent(navController = navController)
        }

        // Feedback Screen
        composable(
            route = Screen.Feedback.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            FeedbackContent(navController = navController)
        }

        // TV Pairing Screen
        composable(
            route = Screen.TvPairing.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            TvPairingContent(navController = navController)
        }

        // Screensaver
        composable(
            route = Screen.Screensaver.route,
            enterTransition = { fadeIn(animationSpec = tween(500)) },
            exitTransition = { fadeOut(animationSpec = tween(300)) }
        ) {
            // Only a back action is passed, so leaving the screensaver returns to whatever entry
            // lies beneath it on the stack. It fades in over 500 ms and out over 300 ms.
            ScreensaverContent(navigateBack = { navController.popBackStack() })
        }

        // Login Screen
        composable(
            route = Screen.Login.route,
            enterTransition = { TVAnimations.screenEnterTransition() },
            exitTransition = { TVAnimations.screenExitTransition() }
        ) {
            // Login is the start destination whenever isLoggedIn is false.
            LoginContent(navController = navController)
        }

        // Register Screen
        composable(
            route = Screen.Register.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            RegisterContent(navController = navController)
        }

        // Paywall / Subscription Screen
        composable(
            route = Screen.Paywall.route,
            enterTransition = { TVAnimations.screenEnterTransition() },
            exitTransition = { TVAnimations.screenExitTransition() }
        ) {
            // Paywall is the start destination for a logged-in user when requiresPaywall is true.
            PaywallContent(navController = navController)
        }

        // Account Screen
        composable(
            route = Screen.Account.route,
            enterTransition = { TVAnimations.slideInFromRight() },
            exitTransition = { TVAnimations.slideOutToRight() }
        ) {
            AccountContent(navController = navController)
        }

        // Screens that Settings opens
        composable(Screen.CustomSources.route) { CustomSourcesContent(navController = navController) }
        // This route and the two beside it set no transitions or arguments of their own, so they
        // use the NavHost-level enter, exit and pop animations.
        composable(Screen.Update.route) { UpdateContent(navController = navController) }
        composable(Screen.SoakTest.route) { SoakTestContent(navController = navController) }
    }
}
