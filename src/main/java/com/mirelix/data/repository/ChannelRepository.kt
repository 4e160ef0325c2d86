/*
 * Keeps the local Room channel table filled, either from the network API or from bundled seed
 * channels, and exposes it as flows and lookups. refresh drives a sync: it marks SYNCING, checks
 * connectivity, registers the device if no token is stored, then fetches channels and replaces the
 * table. An offline state, a bad response or an exception falls back to ensureSeedData and ends
 * OFFLINE. The SharedPreferences keys "jwt_token" and "device_id" and the volatile syncState are
 * shared across these calls. toEntity maps each API channel to an entity, taking some absent
 * fields from the previous row with the same channel number.
 */
package com.mirelix.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.db.dao.ChannelDao
import com.mirelix.data.api.models.RegisterDeviceRequest
import com.mirelix.data.seed.SeedLoader
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import com.mirelix.data.api.models.ChannelResponse
import com.mirelix.data.db.entities.ChannelEntity
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Channel Repository — Offline-first with network detection.
 * Uses cached/seed channels when offline, fetches from API when online.
 */
@Singleton
class ChannelRepository @Inject constructor(
    private val api: MireLixApi,
    private val channelDao: ChannelDao,
    private val seedLoader: SeedLoader,
    private val gson: Gson,
    private val prefs: SharedPreferences,
    @ApplicationContext private val context: Context
) {
    @Volatile
    var syncState: SyncState = SyncState.OFFLINE
        private set

    enum class SyncState { SYNCING, SYNCED, OFFLINE, ERROR }

    fun getAllChannels(): Flow<List<ChannelEntity>> =
        channelDao.getAllActive()

    fun getChannelsByCategory(category: String): Flow<List<ChannelEntity>> =
        channelDao.getByCategory(category)

    suspend fun getByNumber(number: Int) = channelDao.getByNumber(number)

    suspend fun search(query: String) = channelDao.search(query)

    /** Load seed data — no network needed */
    suspend fun ensureSeedData() {
        try {
            val count = channelDao.count()
            val seeds = seedLoader.loadSeedChannels()
            // An empty table gets every seed row inserted; a non-empty table is only patched row
            // by row.
            if (count == 0) {
                // No data at all — insert all seed channels
                channelDao.insertAll(seeds)
            } else {
                // Some data exists — update only seed channels with resolved URLs
                // (preserves API-loaded channels, only fills in missing stream URLs)
                for (seed in seeds) {
                    val existing = channelDao.getByNumber(seed.channelNumber)
                    // A row is replaced only while it is still a seed row (id starts with
                    // "seed-"), has no stream URL, and the bundled seed has one. For example, row
                    // "seed-5" with a blank resolvedUrl is re-inserted from a seed that carries a
                    // URL. Rows loaded from the API have other ids and are left alone.
                    if (existing != null && existing.id.startsWith("seed-") && existing.resolvedUrl.isNullOrBlank() && !seed.resolvedUrl.isNullOrBlank()) {
                        channelDao.insertAll(listOf(seed))
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so callers continue even if no seed data was
            // written.
            Log.w("ChannelRepo", "Offline fallback: ${e.message}")
        }
    }

    /** Register device when no JWT is stored yet */
    suspend fun ensureDeviceRegistered() {
        val existingToken = prefs.getString("jwt_token", null)
        // Registration runs only when the key is absent; any stored token, even an empty one,
        // skips it.
        if (existingToken != null) return

        try {
            var deviceId = prefs.getString("device_id", null)
            // The id is created once and saved before the API call, so a failed registration
            // retries later with the same id.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString()
                prefs.edit().putString("device_id", deviceId).apply()
            }
            val response = api.registerDevice(
                RegisterDeviceRequest(deviceId = deviceId, deviceType = "android_tv", appVersion = "1.0.0", appVersionCode = 1)
            )
            if (response.isSuccessful) {
                val token = response.body()?.token
                // A non-success response or a null token leaves jwt_token unset, so the next
                // refresh tries registering again.
                if (token != null) {
                    prefs.edit().putString("jwt_token", token).apply()
                    Log.d("ChannelRepo", "Device registered, JWT obtained")
                }
            }
        } catch (e: Exception) {
            Log.w("ChannelRepo", "Device registration failed: ${e.message}")
        }
    }

    /** Refresh from network — falls back to seed data if offline */
    suspend fun refresh(): SyncState {
        // Set first so observers see a sync in progress while the checks below run.
        syncState = SyncState.SYNCING

        // Check network first — skip API call if offline
        if (!isNetworkAvailable()) {
            ensureSeedData()
            syncState = SyncState.OFFLINE
            return syncState
        }

        // Must run before the token check below, so that a token obtained now already selects
        // getChannelsFull.
        ensureDeviceRegistered()

        try {
            val hasToken = prefs.getString("jwt_token", null) != null
            val response = if (hasToken) api.getChannelsFull() else api.getChannels()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val channels = body.data
                val existing = channelDao.getAllActiveSync()
                // Rows are keyed by channel number so toEntity can keep fields the response omits;
                // if two rows share a number, associateBy keeps the last one.
                val existingMap = existing.associateBy { it.channelNumber }
                val entities = channels.map { ch -> ch.toEntity(gson, existingMap[ch.channelNumber]) }
                // The table is cleared first, so channels absent from the response, seed rows
                // included, disappear.
                channelDao.deleteAll()
                channelDao.insertAll(entities)
                syncState = SyncState.SYNCED
                return syncState
            }
        } catch (e: Exception) {
            Log.w("ChannelRepo", "Offline fallback: ${e.message}")
        }

        // Reached on a non-success status, a null body or an exception.
        ensureSeedData()
        syncState = SyncState.OFFLINE
        return syncState
    }

    private fun isNetworkAvailable(): Boolean {
        // Each missing piece (service, active network, capabilities) counts as no network.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}

/**
 * Extension function to map a ChannelResponse (API) to a ChannelEntity (Room).
 * Fields missing from the response fall back to the existing entity, if any.
 */
fun ChannelResponse.toEntity(
    gson: Gson,
    existing: ChannelEntity? = null
): ChannelEntity {
    // Fields written with "?: existing" fall back to the previous row when the response gives
    // null. The others take the response value as is, so a null resolvedUrl clears the stored URL.
    // Structured qualities and headers are stored as JSON strings, and a missing validationStatus
    // becomes "verified".
    return ChannelEntity(
        id = id,
        channelNumber = channelNumber,
        name = name,
        nameBn = nameBn,
        slug = slug,
        category = category,
        youtubeChannelId = youtubeChannelId ?: existing?.youtubeChannelId,
        resolvedUrl = resolvedUrl,
        resolvedQualities = resolvedQualities?.let { gson.toJson(it) },
        lastGoodUrl = lastGoodUrl,
        fallbackIntentUri = fallbackIntentUri ?: existing?.fallbackIntentUri,
        logoUrl = logoUrl,
        isActive = isActive,
        hasCaptions = hasCaptions,
        validationStatus = validationStatus ?: "verified",
        isResolverHealthy = isResolverHealthy,
        // Resolved stream metadata
        resolvedVia = resolvedVia ?: existing?.resolvedVia,
        resolvedAtEpochMs = resolvedAt?.let { parseIso8601ToEpochMs(it) }
            ?: existing?.resolvedAtEpochMs,
        lastGoodAtEpochMs = lastGoodAt?.let { parseIso8601ToEpochMs(it) }
            ?: existing?.lastGoodAtEpochMs,
        youtubeLiveVideoId = youtubeLiveVideoId ?: existing?.youtubeLiveVideoId,
        bdStreamUrl = bdStreamUrl ?: existing?.bdStreamUrl,
        bdStreamHeaders = bdStreamHeaders?.let { gson.toJson(it) } ?: existing?.bdStreamHeaders,
        bdOnly = bdOnly
    )
}

/**
 * Parses an ISO 8601 UTC date string with milliseconds (e.g. "2026-07-06T10:00:00.000Z")
 * to epoch millis. Returns null if the string cannot be parsed.
 */
private fun parseIso8601ToEpochMs(iso: String): Long? {
    return try {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
        // pattern requires milliseconds and a literal Z, so strings without them fail to parse.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // A parse failure or a null result gives null, which makes toEntity keep the existing
        // timestamp.
        sdf.parse(iso)?.time
    } catch (_: Exception) {
        null
    }
}
