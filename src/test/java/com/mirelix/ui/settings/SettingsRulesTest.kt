/*
 * Checks four settings rules against the app's real classes. The sleep-timer picker must focus the
 * saved default. The "system" language must follow the device. Feedback the server rejects must
 * keep its text and not count as sent. The M3U importer must give each entry only its own URL.
 * Each test builds its input directly and asserts one result.
 */
package com.mirelix.ui.settings

import android.content.res.Resources
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.onNodeWithTag
import com.mirelix.AppTest
import com.mirelix.di.NetworkModule
import com.mirelix.idleUntil
import com.mirelix.ui.player.SleepTimerPicker
import com.mirelix.util.LocaleHelper
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class SettingsRulesTest : AppTest() {

    @Test
    fun sleepTimerPickerOffersAndFocusesTheDefaultFromSettings() {
        // commit() writes at once, so the value is stored before the picker below is composed.
        prefs.edit().putInt("default_sleep_minutes", 15).commit()
        launch().onActivity { it.setContent { SleepTimerPicker(isTimerActive = false, onSelectDuration = {}, onCancel = {}, onDismiss = {}) } }
        compose.waitForIdle()
        compose.onNodeWithTag("sleep_timer_15_button").assertIsFocused()
    }

    @Test
    fun languageSystemFollowsTheDevice() {
        // The default locale is saved and restored in finally in case setLocale changes it, so
        // later tests in the same JVM start from the same default.
        val before = Locale.getDefault()
        try {
            val locale = LocaleHelper.setLocale(app, "system").resources.configuration.locales[0]
            assertEquals(Resources.getSystem().configuration.locales[0], locale)
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun rejectedFeedbackIsNotShownAsSentAndKeepsTheMessage() {
        // This server holds a single queued 500 reply, so the one request that submit makes must
        // fail.
        val rejecting = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)); start() }
        val api = NetworkModule.provideMireLixApi(NetworkModule.provideRetrofit(OkHttpClient(), rejecting.url("/").toString()))
        val vm = FeedbackViewModel(api)
        vm.setMessage("Subtitles drift")
        vm.submit("tv")
        // Waits until sending has stopped with an error, so the assertion sees the final state and
        // not the in-flight one.
        idleUntil { !vm.uiState.value.isSending && vm.uiState.value.error != null }
        assertEquals(false to "Subtitles drift", vm.uiState.value.sent to vm.uiState.value.message)
        rejecting.shutdown()
    }

    @Test
    fun m3uEntryWithoutUrlTakesNoOtherEntrysUrlAndAnEmptyTvgNameFallsBackToTheTitle() {
        // "Lost" is followed by another EXTINF line, so it has no URL and must be dropped rather
        // than take Kept's URL. "Titled" has an empty tvg-name, so it must be named from the text
        // after the comma.
        val entries = M3UImporter.parse("#EXTM3U\n#EXTINF:-1,Lost\n#EXTINF:-1,Kept\nhttp://a.example/k.m3u8\n" +
            "#EXTINF:-1 tvg-name=\"\",Titled\nhttp://a.example/t.m3u8\n")
        assertEquals(listOf("Kept" to "http://a.example/k.m3u8", "Titled" to "http://a.example/t.m3u8"), entries.map { it.name to it.url })
    }
}
