/*
 * Hosts the phone UI in a Scaffold. Its bottom bar switches between four tab destinations, and its
 * NavHost also holds a player route that takes an integer channel number. The Watch and Guide
 * screens open the player through one shared callback, and the bar hides while the player is on
 * screen.
 */
package com.mirelix.ui.phone

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.mirelix.ui.phone.epg.PhoneEpgScreen
import com.mirelix.ui.phone.player.PhonePlayerScreen
import com.mirelix.ui.phone.remote.PhoneRemoteScreen
import com.mirelix.ui.phone.settings.PhoneSettingsScreen
import com.mirelix.ui.phone.watch.PhoneHomeScreen

/**
 * This order is the left-to-right order of the bottom bar items.
 */
private val tabs = listOf(PhoneScreen.Watch, PhoneScreen.Guide, PhoneScreen.Remote, PhoneScreen.Settings)

/** The phone graph: bottom tabs Watch, Guide, Remote and Settings, and the player over them. */
@Composable
fun EkhonPhoneNavGraph() {
    val navController = rememberNavController()
    // Read as state so the bar recomposes on every navigation. For the player it is the route
    // pattern itself, equal to PLAYER_ROUTE.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    val openPlayer: (Int) -> Unit = { navController.navigate(PhoneScreen.playerRoute(it)) }
    // Pops back to Watch while saving the popped tabs' state, skips a duplicate entry when the
    // current tab is tapped again, and restores a tab's saved state, so each tab keeps its own
    // history.
    val openTab: (PhoneScreen) -> Unit = { tab ->
        navController.navigate(tab.route) {
            popUpTo(PhoneScreen.Watch.route) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
    Scaffold(
        bottomBar = {
            if (currentRoute != PhoneScreen.PLAYER_ROUTE) NavigationBar {
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = currentRoute == tab.route,
                        onClick = { openTab(tab) },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(stringResource(tab.labelRes)) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = PhoneScreen.Watch.route, modifier = Modifier.padding(padding)) {
            composable(PhoneScreen.Watch.route) { PhoneHomeScreen(onChannelClick = openPlayer) }
            composable(PhoneScreen.Guide.route) { PhoneEpgScreen(onChannelClick = openPlayer) }
            composable(PhoneScreen.Remote.route) {
                // Goes through openTab, so this link behaves exactly like tapping the Settings
                // tab.
                PhoneRemoteScreen(onNavigateToSettings = { openTab(PhoneScreen.Settings) })
            }
            composable(PhoneScreen.Settings.route) { PhoneSettingsScreen() }
            // As on TV, a null bundle gives channel 1, and a missing key gives Bundle.getInt's
            // default of 0.
            composable(
                PhoneScreen.PLAYER_ROUTE,
                arguments = listOf(navArgument("channelNumber") { type = NavType.IntType }),
            ) { entry ->
                PhonePlayerScreen(
                    initialChannelNumber = entry.arguments?.getInt("channelNumber") ?: 1,
                    onBack = { navController.popBackStack() },
                )
            }
        }
    }
}
