/*
 * Error records are read oldest first in batches. getPending returns up to limit rows by
 * timestamp, and deleteByIds removes handled ones. insertSync blocks the calling thread, while
 * insert suspends.
 */
package com.mirelix.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.mirelix.data.db.entities.ErrorQueueEntity

@Dao
interface ErrorQueueDao {

    @Insert
    fun insertSync(error: ErrorQueueEntity)

    @Insert
    suspend fun insert(error: ErrorQueueEntity)

    @Query("SELECT * FROM error_queue ORDER BY timestamp ASC LIMIT :limit")
    suspend fun getPending(limit: Int = 50): List<ErrorQueueEntity>

    @Query("DELETE FROM error_queue WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    @Query("SELECT COUNT(*) FROM error_queue")
    suspend fun count(): Int
}
