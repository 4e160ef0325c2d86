/*
 * Room table linking a profile to a favourite channel, with a sort position and creation time.
 */
package com.mirelix.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The composite key allows one row per profile and channel pair, and deleting either parent row
 * deletes the matching favourites.
 */
@Entity(
    tableName = "favourites",
    primaryKeys = ["profileId", "channelId"],
    foreignKeys = [
        ForeignKey(
            entity = ProfileEntity::class,
            parentColumns = ["id"],
            childColumns = ["profileId"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = ChannelEntity::class,
            parentColumns = ["id"],
            childColumns = ["channelId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("profileId")],
)
data class FavouriteEntity(
    val id: String,
    val profileId: String,
    val channelId: String,
    val sortOrder: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
)
