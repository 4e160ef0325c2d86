/*
 * Runs the TV app's settings screens end to end on a 960 by 540 dp television setup, signed in as
 * a subscriber against the app's test server. The helpers build on each other. show scrolls the
 * first scrollable node toward a text until that text exists, tap adds a click on the last match,
 * and type replaces the text of the last editable field. The tests cover stored preferences, the
 * hidden soak test, M3U import, the parental PIN gate, feedback, profiles with PINs, watch later
 * and reminders, phone pairing with code expiry, and an update that is checked by SHA-256 before
 * it goes to the installer.
 */
package com.mirelix.ui.settings

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonObject
import com.mirelix.AppTest
import com.mirelix.data.api.models.AddWatchLaterRequest
import com.mirelix.data.api.models.CreateProfileRequest
import com.mirelix.data.api.models.SetReminderRequest
import com.mirelix.data.api.models.VerifyPairingCodeRequest
import com.mirelix.data.appApi
import com.mirelix.update.forgetFileProviderRoots
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class SettingsJobsTest : AppTest() {

    private fun openSettings() {
        signIn(subscribed = true)
        launch(null, "Desh News")
        // Opens settings from the home header. The Account row is taken as proof that the screen
        // is up.
        compose.onNodeWithTag("home_header_settings_button").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Account")
    }

    /** Scrolls again on each try: a row that comes in later may be below the fold. */
    private fun show(text: String) = compose.waitUntil(30_000) {
        // runCatching lets an attempt fail while no scrollable node exists yet or the row is not
        // yet in the list. The wait then simply tries again.
        runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) {
        show(text)
        click(text)
    }

    private fun click(text: String) {
        // onLast picks the newest match, such as a dialog button over a row with the same text
        // behind it.
        compose.onAllNodesWithText(text, substring = true).onLast().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * Uses replacement rather than appending, so repeated PIN entries do not pile up in the field.
     */
    private fun type(text: String) = compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(text)

    @Test
    fun settingsWritesItsPrefsShowsThePairingAndOpensTheSoakTest() {
        // A stored paired phone id is what makes settings show the paired status.
        prefs.edit().putString("paired_phone_device_id", "phone-1").commit()
        openSettings()
        show("TV Paired ✓")
        tap("P1080")
        tap("60m")
        // Quality is stored as the option text P1080, and sleep minutes are stored as an Int.
        assertEquals("P1080" to 60, prefs.getString("playback_quality", null) to prefs.getInt("default_sleep_minutes", 0))

        // Seven taps on the version row unlock the soak test entry.
        repeat(7) { tap("Version 1.0.0 (build 1)") }
        tap("Soak Test")
        click("Start Test")
        // The test is finished when a Pass line is shown and no Testing line remains, after which
        // the app returns home.
        compose.waitUntil(30_000) {
            compose.onAllNodesWithText("Pass: ", substring = true).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("Testing:", substring = true).fetchSemanticsNodes().isEmpty()
        }
        waitForText("Desh News")
    }

    @Test
    fun customSourcesImportsAnM3UPlaylistSkippingAnEntryWithoutUrl() {
        openSettings()
        tap("Custom sources")
        click("M3U import")
        compose.waitForIdle()
        // The first entry has no URL before the next EXTINF line, so the importer must drop it.
        // The other two pair a title with a URL.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(
            "#EXTM3U\n#EXTINF:-1,No URL\n#EXTINF:-1,Playlist One\nhttps://streams.example/p1.m3u8\n" +
                "#EXTINF:-1,Playlist Two\nhttps://streams.example/p2.m3u8\n")
        // The second click on the same label confirms the import from the dialog.
        click("M3U import")
        show("Playlist One")
        show("Playlist Two")
        compose.onNodeWithText("No URL").assertDoesNotExist()
    }

    @Test
    fun parentalControlsGateHasAWayOutRefusesAWrongPinAndBlocksAChannelThePlayerRefuses() {
        openSettings()
        tap("Parental controls")
        waitForText("প্যারেন্টাল পিন দিন")
        click("Back")
        show("Parental controls")
        // Back must close the PIN prompt and leave the user in settings, not trap them in the
        // gate.
        gone("প্যারেন্টাল পিন দিন", substring = true)
        tap("Parental controls")
        // A wrong PIN keeps the prompt open and must not reveal the blocked-channel list.
        type("1111")
        waitForText("প্যারেন্টাল পিন দিন")
        compose.onAllNodesWithText("Blocked Channels", substring = true).assertCountEquals(0)
        // 0000 is the PIN that opens the controls in this setup.
        type("0000")
        waitForText("Blocked Channels")
        tap("Desh News")
        // Tapping a channel row adds exactly one id to the blocked set.
        assertEquals(1, prefs.getStringSet("blocked_channel_ids", null)!!.size)
        // The player must then refuse channel 1 with the unavailable message.
        launch("babatv://channel/1", "Channel temporarily unavailable")
    }

    @Test
    fun feedbackSendsCategoryAndMessageAndNeverAnEmptyOne() {
        openSettings()
        tap("Send feedback")
        tap("Bug Report")
        // Sending with an empty message is refused with a prompt. single() below proves that
        // nothing was posted for that attempt.
        click("Send")
        waitForText("Please enter a message")
        type("The guide is late")
        click("Send")
        waitForText("Thank you!")
        // getValue throws if no feedback request reached the server at all.
        val sent = server.received.getValue("feedback").single()
        // The Bug Report choice is sent as the category bug.
        assertEquals("bug" to "The guide is late", sent["category"].asString to sent["message"].asString)
    }

    @Test
    fun profilesCreateSelectWithItsPinMakesTheProfileActiveAndDelete() {
        openSettings()
        tap("Manage profiles")
        tap("Create profile")
        // The first text field takes the name and the last one takes the PIN.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Rina")
        type("4321")
        click("Create profile")
        // The dialog counts as closed once no editable field remains.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        waitForText("Rina")
        click("Rina")
        val viewer = prefs.getString("active_profile_id", null)
        // A wrong PIN must leave the active profile as it was.
        type("1234")
        compose.waitForIdle()
        assertEquals(viewer, prefs.getString("active_profile_id", null))
        type("4321")
        // The right PIN makes active_profile_id point at the server's record named Rina.
        assertEquals("Rina", server.profiles.getValue(prefs.getString("active_profile_id", null)!!)["name"].asString)

        tap("Manage profiles")
        waitForText("Rina")
        click("Rina")
        click("Delete profile")
        gone("Rina", substring = true)
        // Deleting must remove the profile from the server as well as from the screen.
        assertEquals(emptyList<String>(), server.profiles.values.map { it["name"].asString }.filter { it == "Rina" })
    }

    @Test
    fun watchLaterListsRemovesAndOpensAReminderChannel() {
        signIn(subscribed = true)
        val api = appApi(prefs)
        // Seeds a new profile with one watch-later item and one reminder straight through the API
        // before any UI starts.
        val profile = runBlocking {
            val id = api.createProfile(CreateProfileRequest(deviceId = "tv-1", name = "Kid")).body()!!.data!!.id
            api.addToWatchLater(id, AddWatchLaterRequest(vodId = "vod-1"))
            api.setReminder(SetReminderRequest(id, "pg-1", "ch-news", "2026-01-01T05:55:00.000Z"))
            id
        }
        // Making this profile active is what lets the Watch Later screen load its lists.
        prefs.edit().putString("active_profile_id", profile).commit()
        launch(null, "Desh News")
        show("Watch Later")
        click("Watch Later")
        waitForText("River Story")
        waitForText("Morning News")
        // The first ✕ removes the watch-later item, so its title must disappear.
        compose.onAllNodesWithText("✕").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        gone("River Story", substring = true)
        // ▶ on the reminder opens its channel, and the player's title for channel 1 must appear.
        click("▶")
        waitForText("1 দেশ সংবাদ")
    }

    @Test
    fun tvPairingShowsACodeAPhoneVerifiesItRenewsAnExpiredOneAndUnpairs() {
        prefs.edit().putString("device_id", "tv-1").commit() // as signing in on the TV leaves it
        openSettings()
        tap("Pair with TV")
        click("Generate Code")
        // Waits for the first code to show before its expiry is tested.
        shownCode()
        waitForText("Expires in")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)) // the stand-in's code lifetime
        waitForText("Code expired")
        click("Get a new code")
        // Reads the renewed code, which the next line verifies as a phone would.
        val code = shownCode()
        runBlocking { appApi(prefs).verifyPairingCode(VerifyPairingCodeRequest(code, "phone-9")) }
        waitForText("Phone connected")
        // Verification stores the phone's id on the TV, and Disconnect below must clear it.
        assertEquals("phone-9", prefs.getString("paired_phone_device_id", null))
        click("Disconnect")
        waitForText("Generate Code")
        assertNull(prefs.getString("paired_phone_device_id", null))
    }

    private fun shownCode(): String {
        // Looks for one Text entry of six digits separated by spaces. The unmerged tree keeps each
        // entry apart. The digits are returned joined, so "4 8 1 0 2 7" becomes 481027.
        val code = SemanticsMatcher("pairing code") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("""\d( +\d){5}""").matches(it.text) }
        }
        compose.waitUntil(10_000) { compose.onAllNodes(code, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(code, useUnmergedTree = true).fetchSemanticsNodes().first()
            .config[SemanticsProperties.Text].first().text.filter(Char::isDigit)
    }

    @Test
    fun updateOffersTheNewerVersionDownloadsItHandsTheVerifiedFileToTheInstallerAndAForcedOneCannotBeSkipped() {
        // 200,000 bytes of a repeating pattern, served once by a separate MockWebServer.
        val apk = ByteArray(200_000) { it.toByte() }
        val files = MockWebServer().apply { enqueue(MockResponse().setBody(Buffer().write(apk))); start() }
        // Lowercase hex of the SHA-256 digest. The downloaded file must match it before it is
        // handed to the installer.
        val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        val current = server.catalogue["app_version"]
        // Copies the current app_version entry with a higher version and version code, and points
        // the download at the mock server.
        server.catalogue.add("app_version", current.deepCopy().asJsonObject.apply {
            addProperty("version", "1.1.0"); addProperty("version_code", 2)
            addProperty("apk_url", files.url("/app.apk").toString()); addProperty("apk_sha256", sha)
        })
        try {
            openSettings()
            tap("Check for updates")
            waitForText("আপডেট পাওয়া গেছে")
            waitForText("সংস্করণ 1.1.0")
            click("এখনই আপডেট করুন")
            val kept = java.io.File(app.cacheDir, "updates/update.apk")
            // The download counts as done once the cached file has reached the full size.
            compose.waitUntil(10_000) { kept.length() == apk.size.toLong() }
            compose.waitForIdle()
            // The installer intent must carry the APK MIME type.
            assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity?.type)
            click("পরবর্তীতে")
            // With force_update set, the next check must show the required-update dialog, in which
            // the button clicked above is no longer offered.
            server.catalogue.getAsJsonObject("app_version").addProperty("force_update", true)
            tap("Check for updates")
            waitForText("আপডেট আবশ্যক")
            compose.onAllNodesWithText("পরবর্তীতে").assertCountEquals(0)
        } finally {
            // The finally block restores the catalogue entry and the file provider roots and stops
            // the mock server, so later tests start clean.
            forgetFileProviderRoots()
            server.catalogue.add("app_version", current)
            files.shutdown()
        }
    }
}
