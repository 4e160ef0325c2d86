/*
 * Room access to the channels table. Writes replace whole rows by key. Most reads return only rows
 * with isActive = 1, ordered by number. Flow queries re-emit whenever the table changes, while the
 * suspend twins return a single snapshot.
 */
package com.mirelix.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.mirelix.data.db.entities.ChannelEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {

    /**
     * REPLACE deletes a conflicting row and inserts the new one, so every column, including cached
     * resolution fields, takes the passed entity's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channels: List<ChannelEntity>)

    @Query("SELECT * FROM channels WHERE isActive = 1 ORDER BY number ASC")
    fun getAllActive(): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels WHERE isActive = 1 ORDER BY number ASC")
    suspend fun getAllActiveSync(): List<ChannelEntity>

    /** Number-only projection of all active channels. */
    @Query("SELECT number FROM channels WHERE isActive = 1 AND number IS NOT NULL")
    suspend fun getAllActiveChannelNumbers(): List<Int>

    /**
     * Inactive rows are returned too; this gives null only when no id matches.
     */
    @Query("SELECT * FROM channels WHERE id = :id")
    suspend fun getById(id: String): ChannelEntity?

    @Query("SELECT * FROM channels WHERE `number` = :number AND isActive = 1 LIMIT 1")
    suspend fun getByNumber(number: Int): ChannelEntity?

    @Query("SELECT * FROM channels WHERE category = :category AND isActive = 1 ORDER BY number ASC")
    fun getByCategory(category: String): Flow<List<ChannelEntity>>

    /**
     * For a non-numeric query, CAST yields 0. So "news" also matches a channel numbered 0, while
     * "12" finds channel 12 plus any name containing 12. Without ORDER BY, which rows survive the
     * limit is unspecified.
     */
    @Query("SELECT * FROM channels WHERE isActive = 1 AND (name LIKE '%' || :query || '%' OR `number` = CAST(:query AS INTEGER)) LIMIT :limit")
    suspend fun search(query: String, limit: Int = 20): List<ChannelEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(channel: ChannelEntity)

    /**
     * Clears inactive rows as well, and count below includes them.
     */
    @Query("DELETE FROM channels")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM channels")
    suspend fun count(): Int
}
