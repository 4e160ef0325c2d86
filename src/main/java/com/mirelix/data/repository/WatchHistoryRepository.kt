/*
 * Records watch events as per-profile rows in the local database, then reports each one to the
 * server; reads come only from the local DAO. logWatchEvent writes locally first, so a failed
 * upload still leaves the row, while getHistory and getRecentChannelIds pass straight through to
 * the DAO.
 */
package com.mirelix.data.repository

import android.util.Log
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.WatchHistoryRequest
import com.mirelix.data.db.dao.WatchHistoryDao
import com.mirelix.data.db.entities.WatchHistoryEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class WatchHistoryRepository @Inject constructor(
    private val watchHistoryDao: WatchHistoryDao,
    private val api: MireLixApi
) {
    fun getHistory(profileId: String): Flow<List<WatchHistoryEntity>> {
        return watchHistoryDao.getByProfile(profileId)
    }

    /**
     * Returns five channel IDs unless told otherwise, with ordering and duplicates decided by the
     * DAO query.
     */
    suspend fun getRecentChannelIds(profileId: String, limit: Int = 5): List<String> {
        return watchHistoryDao.getRecentChannelIds(profileId, limit)
    }

    suspend fun logWatchEvent(
        profileId: String?,
        channelId: String?,
        vodId: String? = null,
        qualityPlayed: String?,
        wasAudioOnly: Boolean,
        endedBy: String?,
        durationWatched: Int?
    ) {
        val now = System.currentTimeMillis()
        // History rows belong to a profile, so nothing is logged without one.
        if (profileId == null) return

        // Start and end are both set to the moment of logging, so the row records when the event
        // was logged, not when viewing began.
        val entity = WatchHistoryEntity(
            profileId = profileId,
            channelId = channelId,
            vodId = vodId,
            watchedAt = now,
            endedAt = now,
            durationWatched = durationWatched,
            qualityPlayed = qualityPlayed,
            wasAudioOnly = wasAudioOnly,
            endedBy = endedBy
        )
        watchHistoryDao.insert(entity)

        // Attempt to sync to server
        try {
            // The request carries no profile or timestamps; the profile is passed as a separate
            // argument.
            val request = WatchHistoryRequest(
                channelId = channelId,
                vodId = vodId,
                durationWatched = durationWatched,
                qualityPlayed = qualityPlayed,
                wasAudioOnly = wasAudioOnly,
                endedBy = endedBy
            )
            api.logWatchHistory(profileId, request)
        } catch (e: Exception) {
            // Upload failures are only logged, and the local row stays either way.
            Log.w("WatchHistory", "Sync failed: ${e.message}")
        }
    }
}
