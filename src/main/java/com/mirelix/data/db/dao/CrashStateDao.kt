/*
 * Blocking access to a single crash_state row with id 1. upsert writes the whole row; the two
 * UPDATE queries change nothing until that row exists.
 */
package com.mirelix.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.mirelix.data.db.entities.CrashStateEntity

@Dao
interface CrashStateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(state: CrashStateEntity)

    @Query("SELECT * FROM crash_state WHERE id = 1 LIMIT 1")
    fun get(): CrashStateEntity?

    @Query("UPDATE crash_state SET lastChannelId = :channelId WHERE id = 1")
    fun updateLastChannel(channelId: String)

    @Query("UPDATE crash_state SET crashedLastTime = 0 WHERE id = 1")
    fun clearCrashFlag()
}
