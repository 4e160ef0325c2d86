/*
 * Drives the video-on-demand screens and VodViewModel under Robolectric against the test server.
 * The tests cover direct-stream playback, grid filters and detail pages, links handed to a WebView
 * or another app, paging, and switching type mid-load. UI tests open the app by deep link or by
 * clicking labels, then poll with until, which moves the Compose clock and the main looper forward
 * together. View-model tests build VodViewModel directly on an in-memory Room database. Tests that
 * add catalogue items remove them again at the end.
 */
package com.mirelix.ui.vod

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.media3.ui.PlayerView
import androidx.room.Room
import com.mirelix.AppTest
import com.mirelix.data.appApi
import com.mirelix.data.db.MireLixDatabase
import com.mirelix.data.repository.ProfileRepository
import com.mirelix.di.NetworkModule
import com.mirelix.idleUntil
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class VodJobsTest : AppTest() {

    /**
     * Yields the view itself before its children, depth first. The sequence is lazy, so find stops
     * at the first match without walking the rest of the tree.
     */
    private fun View.all(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

    private inline fun <reified T : View> View.find(): T? = all().filterIsInstance<T>().firstOrNull()

    /**
     * Makes up to 100 rounds. Each round moves the Compose clock and the main looper 500 ms
     * forward and sleeps 50 ms of real time so other threads can run. That allows about 50 s of
     * simulated time before the check fails with "timed out".
     */
    private fun until(done: () -> Boolean) {
        repeat(100) { if (done()) return; compose.mainClock.advanceTimeBy(500); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(50) }
        check(done()) { "timed out" }
    }

    /**
     * Signs in with a subscription and opens and closes the app once at "Desh News". It then
     * relaunches it with a vod-player deep link for the id. The returned scenario is the
     * deep-linked one.
     */
    private fun openVod(id: String) = run {
        signIn(subscribed = true)
        launch(null, "Desh News").close()
        launch("babatv://vod-player/$id")
    }

    @Test
    fun directUrlPlaysInThePlayerViewAndPausesOnLeave() {
        val scenario = openVod("vod-1")
        until { app.mireLixPlayer.currentPlayer?.currentMediaItem != null }
        val player = app.mireLixPlayer.currentPlayer!!
        assertEquals("https://streams.example/vod/river.m3u8", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        scenario.onActivity { assertSame(player, it.window.decorView.find<PlayerView>()!!.player) }
        // The key sequence must leave the player at 50 000 ms. Leaving with Back must then clear
        // playWhenReady.
        compose.onRoot().performKeyInput { listOf(Key.DirectionRight, Key.DirectionRight, Key.DirectionLeft).forEach { pressKey(it) } }
        assertEquals(50_000L, player.currentPosition)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Desh News")
        assertFalse(player.playWhenReady)
    }

    private fun click(text: String) {
        // Scrolls the first scrollable container to the label. runCatching ignores the failure
        // when there is no such container or the text is not inside it.
        runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text)) }
        waitForText(text)
        // onLast takes the last matching node, and the click is sent as a semantics action rather
        // than a touch.
        compose.onAllNodesWithText(text).onLast().performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun gridFiltersOpenADetailWithRelatedTitlesAndWatchLaterReachesTheServer() {
        val vod = server.catalogue.getAsJsonArray("vod")
        // Appends a copy of the first item with its own id and title. The finally block removes
        // this last element again.
        vod.add(vod[0].deepCopy().asJsonObject.apply { addProperty("id", "vod-lake"); addProperty("title", "Lake Story") })
        try {
            signIn(subscribed = true)
            launch(null, "Desh News")
            click("Video on demand")
            waitForText("Hill Song")
            // The first filter must hide River Story and keep Hill Song. The second must show Lake
            // Story and hide Hill Song.
            click("music")
            gone("River Story")
            click("সিনেমা")
            waitForText("Lake Story")
            gone("Hill Song")
            click("River Story")
            waitForText("Related")
            waitForText("Lake Story")
            click("পরে দেখুন")
            waitForText("যোগ করা হয়েছে")
            // Reads the active profile's watch-later list straight from the server, so the check
            // does not depend on what the screen shows.
            val saved = runBlocking { appApi(prefs).getWatchLater(prefs.getString("active_profile_id", null)!!).body()!!.data!! }
            assertEquals(listOf("vod-1"), saved.map { it.vodId })
            click("▶   এখুনি দেখুন")
            until { app.mireLixPlayer.currentPlayer?.currentMediaItem != null }
            assertEquals("https://streams.example/vod/river.m3u8", app.mireLixPlayer.currentPlayer!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        } finally {
            vod.remove(vod.size() - 1)
        }
    }

    @Test
    fun youTubeLoadsInTheWebViewAndDailymotionGoesToItsApp() {
        val scenario = openVod("vod-yt")
        // onActivity runs its block on the main thread, so the URL is carried out through a local
        // var.
        until { var url: String? = null; scenario.onActivity { url = it.window.decorView.find<WebView>()?.let { w -> shadowOf(w).lastLoadedUrl } }; url != null }
        scenario.onActivity { assertEquals("https://m.youtube.com/watch?v=hillsong01", shadowOf(it.window.decorView.find<WebView>()!!).lastLoadedUrl) }
        scenario.close()
        launch("babatv://vod-player/vod-dm")
        // peek leaves the intent queued, so nextStartedActivity below still returns it.
        until { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("https://www.dailymotion.com/video/x8boat", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun laterPagesAreAskedForOnce() {
        val vod = server.catalogue.getAsJsonArray("vod")
        // Adding 20 copies brings the catalogue to the 23 items the assertions expect, which is
        // more than one page.
        repeat(20) { i -> vod.add(vod[0].deepCopy().asJsonObject.apply { addProperty("id", "vod-page-$i") }) }
        val profiles = ProfileRepository(Room.inMemoryDatabaseBuilder(app, MireLixDatabase::class.java).build().profileDao(), appApi(prefs), prefs)
        val vm = VodViewModel(appApi(prefs), profiles, app.mireLixPlayer)
        idleUntil { vm.uiState.value.hasMore }
        // Three loadMore calls in a row must fetch the later page only once. A repeated request
        // would push the count past 23.
        repeat(3) { vm.loadMore() }
        idleUntil { vm.uiState.value.items.size == 23 }
        // Gives a duplicate request time to arrive and be applied before the final count.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(23, vm.uiState.value.items.size)
        repeat(20) { vod.remove(vod.size() - 1) }
    }

    @Test
    fun aNewTypeReplacesALoadStillInFlight() {
        // Requests without a type parameter get a 500 ms header delay, and typed requests are
        // answered at once. So the load the view model starts on its own is still pending when
        // CLIP is selected.
        val slowAll = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = server.dispatch(request)
                    .apply { if (request.requestUrl!!.queryParameter("type") == null) setHeadersDelay(500, TimeUnit.MILLISECONDS) }
            }
            start()
        }
        val api = NetworkModule.provideMireLixApi(NetworkModule.provideRetrofit(OkHttpClient(), slowAll.url("/").toString()))
        val vm = VodViewModel(api, ProfileRepository(Room.inMemoryDatabaseBuilder(app, MireLixDatabase::class.java).build().profileDao(), api, prefs), app.mireLixPlayer)
        vm.selectType(VodViewModel.VodType.CLIP)
        idleUntil { !vm.uiState.value.isLoading }
        // Waits past the 500 ms delay so the slow unfiltered reply has arrived. It must not have
        // replaced the clip items.
        Thread.sleep(700)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("clip"), vm.uiState.value.items.map { it.type }.toSet())
        slowAll.shutdown()
    }
}
