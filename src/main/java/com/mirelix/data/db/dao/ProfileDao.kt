/*
 * Stores profiles and devices. Profiles are never removed, only flagged isDeleted, so getById
 * still returns soft-deleted rows.
 */
package com.mirelix.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.mirelix.data.db.entities.DeviceEntity
import com.mirelix.data.db.entities.ProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {

    /**
     * rowid keeps insertion order. A profile saved again through insert (REPLACE) gets a new rowid
     * and moves to the end of the list.
     */
    @Query("SELECT * FROM profiles WHERE isDeleted = 0 AND deviceId = :deviceId ORDER BY rowid ASC")
    fun getByDevice(deviceId: String): Flow<List<ProfileEntity>>

    @Query("SELECT * FROM profiles WHERE id = :id")
    suspend fun getById(id: String): ProfileEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(profile: ProfileEntity)

    /**
     * Matches by primary key and changes nothing if no such row exists.
     */
    @Update
    suspend fun update(profile: ProfileEntity)

    /** Updates a stored row in place, so its favourites and history stay. */
    @Upsert
    suspend fun upsert(profile: ProfileEntity)

    /**
     * IGNORE keeps the first row for a key, so repeated calls with the same device leave it
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDevice(device: DeviceEntity)

    /**
     * The row stays in the table; getByDevice filters it out.
     */
    @Query("UPDATE profiles SET isDeleted = 1 WHERE id = :id")
    suspend fun softDelete(id: String)
}
