/*
 * Tests the search view model against an in-memory Room database and a ChannelRepository wired as
 * the app wires it, pointed at localhost. The first test covers the query flow: a search that
 * finishes as main-looper time passes, and a blank query that clears results at once. It also
 * covers the recent-search list, which is trimmed, skips blanks, moves repeats to the front, keeps
 * five entries and is stored in prefs, so a new view model reads the same list. The second test
 * fixes zone and locale to check reminder-time formatting.
 */
package com.mirelix.ui.search

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.mirelix.data.api.AuthInterceptor
import com.mirelix.data.db.MireLixDatabase
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.repository.ChannelRepository
import com.mirelix.data.seed.SeedLoader
import com.mirelix.di.NetworkModule
import com.mirelix.ui.watchlater.formatReminderTime
import java.time.Duration
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)
    private val db = Room.inMemoryDatabaseBuilder(context, MireLixDatabase::class.java).build()
    private val repository = ChannelRepository(
        NetworkModule.provideMireLixApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(AuthInterceptor(prefs)), "http://localhost/")),
        db.channelDao(), SeedLoader(context, Gson()), Gson(), prefs, context,
    )

    /**
     * Sets the id as c plus n, the number n, the name, s plus n and the news category. Every other
     * column is null.
     */
    private fun channel(n: Int, name: String) = ChannelEntity("c$n", n, name, null, "s$n", "news", null, null, null, null, null, null)

    @Test
    fun searchFindsChannelsAndOpenedQueriesBecomeRecentSearches() {
        runBlocking { db.channelDao().insertAll(listOf(channel(1, "Somoy"), channel(2, "Channel i"))) }
        val vm = SearchViewModel(repository, prefs)
        vm.setQuery("som")
        // The loop ends once isSearching drops. Each step runs pending main-thread work, and the
        // sleep gives background database work real time to finish.
        while (vm.isSearching.value) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // "som" must match "Somoy" despite the case difference and must not match "Channel i".
        assertEquals(listOf(1), vm.results.value.map { it.channelNumber })
        // A blank query clears the results and the searching flag right away, with no looper
        // pumping.
        vm.setQuery(" ")
        assertEquals(emptyList<ChannelEntity>(), vm.results.value)
        assertFalse(vm.isSearching.value)

        (1..6).forEach { vm.playChannel(channel(1, "Somoy"), " q$it ") }
        // Repeating q3 moves it to the front rather than adding a copy, and a blank query is
        // ignored. That gives q3, q6, q5, q4, q2.
        vm.playChannel(channel(1, "Somoy"), "q3")
        vm.playChannel(channel(1, "Somoy"), "  ")
        assertEquals(listOf("q3", "q6", "q5", "q4", "q2"), vm.recentSearches.value)
        // A second view model over the same prefs must see the same list, which proves the list is
        // stored rather than held in memory.
        assertEquals(vm.recentSearches.value, SearchViewModel(repository, prefs).recentSearches.value)
    }

    @Test
    fun reminderTimeIsShownInLocalTime() {
        // Saves the JVM-wide defaults so the finally block can restore them for other tests.
        val (zone, locale) = TimeZone.getDefault() to Locale.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"))
        Locale.setDefault(Locale.US)
        try {
            // The UTC instant must be shifted by Dhaka's six-hour offset and formatted in the US
            // style.
            assertEquals("6 Jul, 11:30 PM", formatReminderTime("2026-07-06T17:30:00.000Z"))
            // Text that is not an ISO instant is returned unchanged.
            assertEquals("soon", formatReminderTime("soon"))
        } finally {
            TimeZone.setDefault(zone)
            Locale.setDefault(locale)
        }
    }
}
