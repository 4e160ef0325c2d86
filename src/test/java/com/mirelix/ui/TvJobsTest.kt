/*
 * Runs the TV app end to end under Robolectric with a 960x540 landscape television configuration,
 * using the server, preferences and helpers inherited from AppTest, and drives Compose by the
 * visible text of nodes. Small helpers click by text, replace the text of the n-th editable field,
 * scroll the first scrollable container to a text and read the resolved style of a text. Each test
 * covers one user job: sign-in and register validation, the account page, the paywall, first-run
 * onboarding, home filters, search, guide tabs, the screensaver, deep links, and the language and
 * text-size settings.
 */
package com.mirelix.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.JsonParser
import androidx.test.core.app.ActivityScenario
import com.mirelix.AppTest
import com.mirelix.MainActivity
import com.mirelix.idleUntil
import com.mirelix.data.appApi
import com.mirelix.data.repository.AccountRepository
import com.mirelix.ui.components.MireLixTheme
import com.mirelix.ui.navigation.AppNavigation
import com.mirelix.ui.navigation.Screen
import com.mirelix.ui.profiles.ProfileSwitcherViewModel
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvJobsTest : AppTest() {

    /**
     * A button often shares its label with a heading, so last picks the final node with that text;
     * otherwise the first is clicked.
     */
    private fun click(text: String, last: Boolean = false) =
        compose.onAllNodesWithText(text).run { if (last) onLast() else onFirst() }.performClick()
    /**
     * Fields are addressed by their order among nodes that accept text input, with 0 the first;
     * the whole content is replaced, not appended to.
     */
    private fun enter(field: Int, text: String) = compose.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)
    /**
     * Only the first scrollable container is scrolled, so the target must live in that one.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
    /**
     * The entry may sit below the fold, and the label can occur more than once, so the last match
     * is clicked after scrolling.
     */
    private fun openFromHome(entry: String) {
        scrollTo(entry)
        click(entry, last = true)
    }
    /**
     * Runs the GetTextLayoutResult semantics action on the first unmerged node with this text,
     * collects the result into the list and returns its TextStyle, so colour and font size can be
     * compared.
     */
    private fun style(text: String) = mutableListOf<TextLayoutResult>()
        .also { compose.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performSemanticsAction(SemanticsActions.GetTextLayoutResult) { f -> f(it) } }
        .first().layoutInput.style

    @Test
    fun signInRefusesBadInputShowsTheServersMessageThenLetsTheUserIn() {
        // The account stays on the server while the app is logged out, so launch starts at
        // sign-in.
        val email = signIn(subscribed = false)
        AccountRepository(appApi(prefs), prefs).logout()
        launch(null, "Sign in")
        // A malformed email is refused before the password is looked at.
        enter(0, "not-an-email"); click("Sign in", last = true)
        waitForText("Please enter a valid email address")
        enter(0, email); click("Sign in", last = true)
        // With a valid email, an empty password is the next thing refused.
        waitForText("Please enter your password")
        enter(1, "wrong!"); click("Sign in", last = true)
        // A wrong password passes the local checks and brings back the server's own message.
        waitForText("Invalid email or password")
        enter(1, "secret123"); click("Sign in", last = true)
        // The right password signs in, but an unsubscribed account lands on the paywall, known by
        // its already-paid button.
        waitForText("I've already paid")
    }

    @Test
    fun signInWithASubscribedAccountGoesPastThePaywall() {
        val email = signIn(subscribed = true)
        AccountRepository(appApi(prefs), prefs).logout()
        launch(null, "Sign in")
        enter(0, email); enter(1, "secret123"); click("Sign in", last = true)
        // A subscribed account skips the paywall and reaches the home channel list.
        waitForText("Desh News")
    }

    @Test
    fun registerValidatesInOrderAndSignsTheNewAccountIn() {
        launch(null, "Sign in")
        click("New here? Create an account")
        waitForText("Create account")
        // Submitting the empty form shows that the display name is checked first.
        click("Create account", last = true)
        waitForText("Please enter a display name")
        enter(0, "Rita"); click("Create account", last = true)
        waitForText("Please enter a valid email address")
        // nanoTime makes the email unique on every run; the three-character password is what fails
        // next.
        enter(1, "rita${System.nanoTime()}@example.com"); enter(2, "123"); click("Create account", last = true)
        waitForText("Password must be at least 6 characters")
        enter(2, "secret123"); click("Create account", last = true)
        // A new account has no subscription, so registering ends at the paywall.
        waitForText("I've already paid")
    }

    @Test
    fun accountPageShowsTheAccountAndLogsOut() {
        val email = signIn(subscribed = true)
        launch(null, "Desh News")
        compose.onNodeWithTag("home_header_settings_button").performClick()
        // The subscription status text is what opens the account page.
        waitForText("Active"); click("Active")
        // Each text must appear, including the signed-in email and the plan's Bengali name.
        listOf("Back", "Viewer", email, "Active subscription", "বেসিক").forEach(::waitForText)
        scrollTo("Sign out")
        click("Sign out")
        waitForText("Sign in")
        // Signing out must also remove the stored token, not only change the screen.
        assertNull(prefs.getString("account_token", null))
    }

    @Test
    fun paywallListsPlansRechecksOpensSupportFromTheButtonAndAPlanAndLogsOut() {
        signIn(subscribed = false)
        // An unsubscribed account opens on the plan list with its price.
        launch(null, "Basic", "BDT 99/mo")
        click("I've already paid")
        compose.waitForIdle()
        waitForText("Basic") // still the paywall: the billing stand-in says unpaid
        var opened: Intent? = null // until the support config has come in, the button falls back to mail
        // Each pass clicks again and takes the next started activity; the loop stops once that
        // activity is a VIEW intent.
        idleUntil { click("Contact support"); opened = shadowOf(app).nextStartedActivity; opened?.action == Intent.ACTION_VIEW }
        assertEquals("https://support.example/", opened!!.dataString)
        click("বেসিক") // choosing a plan also goes to support while external checkout is off
        // nextStartedActivity takes from a queue, so this reads only the intent fired by the plan
        // click.
        assertEquals("https://support.example/", shadowOf(app).nextStartedActivity.dataString)
        click("Sign out")
        waitForText("Sign in")
    }

    @Test
    fun firstRunOnboardingCreatesTheActiveProfileWithItsFavouritesAndASecondSignInGoesHome() {
        val email = signIn(subscribed = true, withProfile = false)
        val cm = app.getSystemService(ConnectivityManager::class.java)!! // online, so the server's channels come in
        // Gives the active network the internet capability.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        launch(null, "প্রোফাইল তৈরি করুন")
        // Field 0 takes the profile name and field 1 the four digits.
        enter(0, "Mina"); enter(1, "1234")
        // The avatar is clicked by its emoji from the view model's map, so avatar_2 is the key the
        // server should store.
        click(ProfileSwitcherViewModel.AVATAR_EMOJIS.getValue("avatar_2"))
        click("পরবর্তী")
        // This channel comes only from the server catalogue; choosing it makes it a favourite.
        waitForText("Server Music"); click("Server Music")
        click("সম্পন্ন")
        gone("সম্পন্ন") // the favourites are posted before the onboarding closes
        // The new profile's id is stored as the active one and is used to look it up on the
        // server.
        val id = prefs.getString("active_profile_id", null)!!
        assertEquals("Mina", server.profiles.getValue(id)["name"].asString)
        assertEquals("avatar_2", server.profiles.getValue(id)["avatar"].asString)
        // Reads the favourites back through the API client to prove they reached the server.
        val favourites = runBlocking { appApi(prefs).getFavourites(id).body()!!.data }
        assertEquals(listOf("ch-music"), favourites.map { it.channelId })
        waitForText("Server News") // Home, with the server's channels
        AccountRepository(appApi(prefs), prefs).logout()
        waitForText("Sign in")
        // The profile already exists on the server, so signing in again goes straight home with no
        // onboarding.
        enter(0, email); enter(1, "secret123"); click("Sign in", last = true)
        waitForText("Server News")
    }

    @Test
    fun homeHidesBlockedChannelsKeepsTheFilterAndOpensTheGuide() {
        signIn(subscribed = true)
        // commit writes synchronously, so the blocked set is stored before the app reads it at
        // launch.
        prefs.edit().putStringSet("blocked_channel_ids", setOf("seed-7")).commit()
        launch(null, "Desh News", "Offline")
        // Sur Music is the seed channel with id seed-7; once blocked it must not show at all.
        assertTrue(compose.onAllNodesWithText("Sur Music").fetchSemanticsNodes().isEmpty())
        click("News")
        // The chosen category is stored as the lowercase key news.
        assertEquals("news", prefs.getString("home_category_filter", null))
        openFromHome("TV guide")
        waitForText("টিভি গাইড")
    }

    @Test
    fun searchFindsByNameAndNumberKeepsRecentsTogglesFavouritesAndPlays() {
        signIn(subscribed = true)
        launch(null, "Desh News")
        compose.onNodeWithTag("home_header_search_button").performClick()
        waitForText("Search channels")
        enter(0, "zzz")
        // An unmatched query gives an empty-state message that quotes it.
        waitForText("Nothing matches “zzz”.")
        enter(0, "Music")
        // The English name finds the channel, which is listed under its Bengali name.
        waitForText("সুর মিউজিক")
        enter(0, "7")
        // A bare number matches by channel number, here exactly one channel.
        waitForText("1 channel found")
        click("♡")
        // The heart on the single result stores its channel id as a favourite.
        assertEquals(setOf("seed-7"), prefs.getStringSet("favourite_channel_ids", null))
        click("সুর মিউজিক")
        waitForText("7 সুর মিউজিক")
        // The recent searches hold only 7, not the earlier queries zzz and Music.
        assertEquals("7", prefs.getString("recent_searches", null))
    }

    @Test
    fun guideTabsShowTheirDayAndAProgrammeOpensThePlayer() {
        // Noon today in the device zone, so the two programmes fall on different calendar days
        // whatever the current hour.
        val noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault())
        // Each programme is added to the server catalogue on ch-music, one hour long, with ISO
        // instants for start and end.
        listOf("Today Show" to noon, "Tomorrow Show" to noon.plusDays(1)).forEach { (title, start) ->
            server.catalogue.getAsJsonArray("programmes").add(JsonParser.parseString(
                """{"id": "$title", "channel_id": "ch-music", "title": "$title", "title_bn": null, "description": null, "genre": "music",
                "start_time": "${start.toInstant()}", "end_time": "${start.plusHours(1).toInstant()}", "has_subtitles": false}"""))
        }
        signIn(subscribed = true)
        launch(null, "Desh News")
        openFromHome("TV guide")
        waitForText("Today Show")
        // The default tab shows only today's programmes.
        assertTrue(compose.onAllNodesWithText("Tomorrow Show").fetchSemanticsNodes().isEmpty())
        // The next day's tab swaps the list: tomorrow's programme appears and today's goes.
        click("আগামীকাল")
        waitForText("Tomorrow Show"); gone("Today Show")
        // The fetched programmes are also cached in preferences as JSON.
        assertTrue(prefs.getString("epg_programmes_json", null)!!.contains("Tomorrow Show"))
        click("Tomorrow Show")
        // Clicking a programme opens the player on its channel, whose banner shows the number and
        // name.
        waitForText("7 সুর মিউজিক")
    }

    @Test
    fun oneKeyPressLeavesTheScreensaverOnly() {
        signIn(subscribed = true)
        lateinit var nav: NavHostController
        lateinit var activity: MainActivity
        // Setting the content again hands the test the NavHostController, so it can build a back
        // stack directly.
        launch(null, "Desh News").onActivity {
            activity = it
            it.setContent { MireLixTheme { AppNavigation(navController = rememberNavController().also { n -> nav = n }, skipSplash = true) } }
        }
        compose.waitForIdle()
        // The guide sits under the screensaver, so leaving the screensaver should return to it.
        compose.runOnUiThread { nav.navigate(Screen.Epg.route); nav.navigate(Screen.Screensaver.route) }
        compose.waitUntil(10_000) { nav.currentDestination?.route == Screen.Screensaver.route }
        compose.waitForIdle()
        compose.runOnUiThread {
            // A full press, down then up; the assert checks that it pops only the screensaver and
            // does not also act on the guide beneath.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        }
        compose.waitForIdle()
        assertEquals(Screen.Epg.route, nav.currentDestination?.route)
    }

    @Test
    fun linksOpenTheirScreenPastTheGatesWithHomeBelow() {
        val email = signIn(subscribed = false)
        // A VOD link opened by an unsubscribed account stops at the paywall first.
        val scenario = launch("babatv://vod/vod-1", "Basic")
        // Once the server marks the account subscribed, the recheck passes.
        server.markSubscribed(email, "basic")
        click("I've already paid")
        // After the recheck the link's own target opens, not home.
        waitForText("River Story")
        // Back from the linked screen shows home underneath.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Desh News")
        scenario.close()
        // A channel number in the intent extra also opens the player; use closes the scenario
        // afterwards.
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("navigate_to_channel", 7)).use { waitForText("7 সুর মিউজিক") }
        // The account is now subscribed, so the VOD player link goes straight to its title.
        launch("babatv://vod-player/vod-1", "River Story")
    }

    @Test
    fun freshInstallIsBengaliEverywhereAndAppearanceChangesApplyAtOnce() {
        // Removing the language key copies a fresh install, which must start in Bengali.
        prefs.edit().remove("app_language").commit()
        signIn(subscribed = true)
        launch(null, "সব")
        compose.onNodeWithTag("home_header_settings_button").performClick()
        waitForText("সেটিংস")
        scrollTo("বাংলা")
        assertEquals(Color.White, style("বাংলা").color) // Settings marks the language the app shows
        // The font size before the change, kept for comparison.
        val before = style("সেটিংস").fontSize
        scrollTo("বড়"); click("বড়")
        // The larger size must apply on this screen without a restart; waitUntil polls the
        // resolved style until it grows.
        compose.waitUntil(5_000) { style("সেটিংস").fontSize.value > before.value }
        scrollTo("English"); click("English")
        // Choosing English retitles the screen at once.
        waitForText("Settings")
        assertEquals("en", prefs.getString("app_language", null))
    }
}
