/*
 * Favourites keyed by profile and channel ids. The Flow from getByProfile re-emits after each
 * insert or remove.
 */
package com.mirelix.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.mirelix.data.db.entities.FavouriteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FavouriteDao {

    @Query("SELECT * FROM favourites WHERE profileId = :profileId")
    fun getByProfile(profileId: String): Flow<List<FavouriteEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favourite: FavouriteEntity)

    /**
     * Removes every row for the pair; when none matches, nothing changes.
     */
    @Query("DELETE FROM favourites WHERE profileId = :profileId AND channelId = :channelId")
    suspend fun remove(profileId: String, channelId: String)

    /**
     * Answers true as soon as one row exists for the pair.
     */
    @Query("SELECT COUNT(*) > 0 FROM favourites WHERE profileId = :profileId AND channelId = :channelId")
    suspend fun isFavourite(profileId: String, channelId: String): Boolean
}
