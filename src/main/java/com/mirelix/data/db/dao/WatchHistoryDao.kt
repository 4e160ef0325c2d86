/*
 * Per-profile watch history. insert returns the new rowid, which getById and update then use to
 * amend that entry.
 */
package com.mirelix.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.mirelix.data.db.entities.WatchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchHistoryDao {

    /**
     * Newest first, skipping rows flagged isDeleted.
     */
    @Query("SELECT * FROM watch_history WHERE profileId = :profileId AND isDeleted = 0 ORDER BY timestamp DESC LIMIT :limit")
    fun getByProfile(profileId: String, limit: Int = 50): Flow<List<WatchHistoryEntity>>

    /**
     * Default ABORT strategy: inserting an entity whose key already exists throws instead of
     * overwriting.
     */
    @Insert
    suspend fun insert(entry: WatchHistoryEntity): Long

    @Update
    suspend fun update(entry: WatchHistoryEntity)

    @Query("SELECT * FROM watch_history WHERE id = :id")
    suspend fun getById(id: Long): WatchHistoryEntity?

    @Query("SELECT DISTINCT channelId FROM watch_history WHERE profileId = :profileId ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecentChannelIds(profileId: String, limit: Int = 5): List<String>
}
