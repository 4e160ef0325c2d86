/*
 * Runs the channel, account, profile and watch-history repositories against the server that the
 * tests inspect through server, using its recorded requests, devices, profiles and received
 * payloads. Each test walks one repository through a sequence where every step depends on the
 * earlier ones: offline, then a bad token, then a real sync for channels; sign-up through logout
 * for accounts; online edits and then an offline create for profiles. Shared preferences hold the
 * device id, token and subscription keys that the repositories read and write across those steps.
 */
package com.mirelix.data.repository

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.mirelix.data.api.models.CreateProfileRequest
import com.mirelix.data.StandInJobTest
import com.mirelix.data.db.entities.WatchHistoryEntity
import com.mirelix.data.repository.ChannelRepository.SyncState
import com.mirelix.data.seed.SeedLoader
import com.mirelix.di.AppModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CatalogueAccountProfileJobsTest : StandInJobTest() {

    /**
     * While no refresh has synced, the repository keeps showing the active seed channels in
     * channel-number order.
     */
    @Test
    fun channelRefreshKeepsTheSeedUntilItSyncsAndRegistersOnce() = runBlocking {
        val gson = AppModule.provideGson()
        val repo = ChannelRepository(api, db.channelDao(), SeedLoader(context, gson), gson, prefs, context)
        val seedIds = SeedLoader(context, gson).loadSeedChannels().filter { it.isActive }.sortedBy { it.channelNumber }.map { it.id }
        suspend fun shown() = repo.getAllChannels().first().map { it.id }

        // No network capability is set yet, so refresh reports OFFLINE without sending any
        // request.
        assertEquals(SyncState.OFFLINE, repo.refresh())
        assertEquals(seedIds, shown())
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network internet capability, so later refreshes try the server.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        // A token the server never issued makes the fetch fail. Refresh still reports OFFLINE, and
        // the seed list stays in place.
        prefs.edit().putString("jwt_token", "never-issued").apply()
        assertEquals(SyncState.OFFLINE, repo.refresh())
        assertEquals(seedIds, shown())

        prefs.edit().remove("jwt_token").apply()
        // Without a token the repository registers the device and then fetches, and the server's
        // two channels replace the seed.
        assertEquals(SyncState.SYNCED, repo.refresh())
        assertEquals(listOf("ch-news", "ch-music"), shown())
        val token = prefs.getString("jwt_token", null)
        assertEquals(setOf(prefs.getString("device_id", null)), server.devices.keys)
        // The second sync reuses the stored token, so the token is unchanged and the server still
        // knows exactly one device.
        assertEquals(SyncState.SYNCED, repo.refresh())
        assertEquals(token, prefs.getString("jwt_token", null))
        assertEquals(setOf(prefs.getString("device_id", null)), server.devices.keys)
        // Traces all four refreshes. The first sends nothing, the bad-token one sends one fetch,
        // the tokenless one registers then fetches, and the last only fetches.
        assertEquals(
            listOf("/api/channels/full", "/api/devices/register", "/api/channels/full", "/api/channels/full"),
            List(server.http.requestCount) { server.http.takeRequest().path }
        )
    }

    @Test
    fun accountSignsUpInAndOutAndStoresWhatTheGateReads() = runBlocking {
        val repo = AccountRepository(api, prefs)
        prefs.edit().putString("device_id", "tv-1").apply()
        // Snapshot taken after device_id is set, so the final logout must remove every key the
        // account calls added and keep device_id.
        val before = prefs.all.toMap()
        val email = "ana@mail.example"
        // Both checks fail together here, and the server's message comes back unchanged as the
        // failure's message.
        assertEquals("Invalid email. Password must be at least 6 characters", repo.register("ana", "123", "Ana", "tv-1").exceptionOrNull()?.message)
        assertTrue(repo.register(email, "secret1", "Ana", "tv-1").isSuccess)
        assertEquals("An account with this email already exists", repo.register(email, "secret1", "Ana", "tv-1").exceptionOrNull()?.message)
        repo.logout()
        assertEquals("Invalid email or password", repo.login(email, "wrong", "tv-1").exceptionOrNull()?.message)
        assertFalse(repo.isLoggedIn)

        assertEquals("Ana", repo.login(email, "secret1", "tv-1").getOrThrow().data.displayName)
        // The linked phone is listed after the TV, in link order.
        assertTrue(repo.linkDevice("phone-1").isSuccess)
        assertEquals(listOf("tv-1", "phone-1"), repo.getMe().getOrThrow().devices.map { it.deviceId })
        assertFalse(prefs.getBoolean("has_active_subscription", true))
        // Subscription state reaches preferences only through getMe. Before this call the flag
        // reads false, and after it the flag, the plan name and the expiry are all stored.
        server.markSubscribed(email, "basic")
        repo.getMe().getOrThrow()
        assertTrue(prefs.getBoolean("has_active_subscription", false))
        assertEquals("বেসিক", prefs.getString("subscription_plan_name", null))
        assertNotNull(prefs.getString("subscription_expires_at", null))
        repo.logout()
        assertEquals(before, prefs.all)
    }

    @Test
    fun profilesSyncWithoutLosingHistoryAndFallBackOffline() = runBlocking {
        // Profiles are stored locally through profileDao and mirrored to the server through api.
        val repo = ProfileRepository(db.profileDao(), api, prefs)
        val device = repo.getDeviceId()
        // The device id is created once and then reused.
        assertEquals(device, repo.getDeviceId())
        val ana = repo.createProfile(device, "Ana", "আনা", "cat", null, "bn", "normal", false, null)
        assertEquals("Ana", server.profiles.getValue(ana.id)["name"].asString)
        // Bo is created on the server directly, so only a sync can bring it into the local list.
        val bo = api.createProfile(CreateProfileRequest(deviceId = device, name = "Bo")).body()!!.data
        db.watchHistoryDao().insert(WatchHistoryEntity(profileId = ana.id, channelId = "ch-news", vodId = null, qualityPlayed = null))

        // getProfiles merges the server list in, and Ana's local history row must survive that
        // merge, as the next line checks.
        assertEquals(listOf("Ana", "Bo"), repo.getProfiles().map { it.name })
        assertEquals(listOf("ch-news"), db.watchHistoryDao().getRecentChannelIds(ana.id))
        repo.updateProfile(ana.id, name = "Anika")
        assertEquals("Anika", server.profiles.getValue(ana.id)["name"].asString)
        assertEquals("Anika", repo.getProfileById(ana.id)!!.name)
        // Deleting removes the profile on the server but only flags it locally, so getProfileById
        // still finds it.
        repo.deleteProfile(ana.id)
        assertFalse(ana.id in server.profiles)
        assertTrue(repo.getProfileById(ana.id)!!.isDeleted)
        repo.setActiveProfile(bo.id)
        assertEquals(bo.id, repo.getActiveProfileId())

        // With the server stopped, createProfile falls back to a local-only profile. Its pinHash
        // is "local-" plus the pin, and Ana stays out of the list because she is deleted.
        server.stop()
        val offline = repo.createProfile(device, "Cy", "সাই", "dog", "1234", "bn", "large", true, 30)
        assertEquals("local-1234", offline.pinHash)
        assertEquals(listOf("Bo", "Cy"), repo.getProfiles().map { it.name })
    }

    @Test
    fun viewingSessionsAreStoredSentAndRecentChannelsComeNewestFirst() = runBlocking {
        // The three sessions are, in order, news, music, news. The 2 ms sleep gives each a
        // distinct timestamp so "newest" is well defined.
        val profile = ProfileRepository(db.profileDao(), api, prefs).run { createProfile(getDeviceId(), "Ana", "আনা", "cat", null, "bn", "normal", false, null) }
        val history = WatchHistoryRepository(db.watchHistoryDao(), api)
        for (channel in listOf("ch-news", "ch-music", "ch-news")) {
            history.logWatchEvent(profile.id, channel, null, "720p", false, "user", 60)
            Thread.sleep(2)
        }
        // Recent channels are distinct and newest first: the second news visit puts news ahead of
        // music.
        assertEquals(listOf("ch-news", "ch-music"), history.getRecentChannelIds(profile.id))
        assertEquals(3, history.getHistory(profile.id).first().size)
        // Every session, repeats included, is sent to the server in the order it was logged.
        assertEquals(listOf("ch-news", "ch-music", "ch-news"), server.received.getValue("history").map { it["channel_id"].asString })
    }
}
