/*
 * Room table logging viewing sessions per profile, each for a channel or a VOD item, with end,
 * duration and playback details.
 */
package com.mirelix.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index names the column timestamp, which watchedAt maps to, so queries for one
 * profile ordered by time can use it.
 */
@Entity(tableName = "watch_history",
    foreignKeys = [
        ForeignKey(entity = ProfileEntity::class, parentColumns = ["id"],
            childColumns = ["profileId"], onDelete = ForeignKey.CASCADE),
    ],
    indices = [Index(value = ["profileId", "timestamp"]), Index("channelId")])
/**
 * channelId is indexed but has no foreign key, so history rows stay when a channel is deleted.
 */
data class WatchHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: String,
    val channelId: String?,
    val vodId: String?,
    @ColumnInfo(name = "timestamp") val watchedAt: Long = System.currentTimeMillis(),
    val endedAt: Long? = null,
    val durationWatched: Int? = null,
    val qualityPlayed: String?,
    val wasAudioOnly: Boolean = false,
    val endedBy: String? = null,
    val isDeleted: Boolean = false,
)
