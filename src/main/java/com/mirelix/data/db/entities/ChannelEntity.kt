/*
 * Defines the Room row for the channels table: identity, display names and several stream sources,
 * each with the time it was obtained, plus status flags. Omitted defaults leave the channel active
 * and verified, and updatedAt takes the wall-clock time at construction.
 */
package com.mirelix.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by the string id; channelNumber is stored in column number and isn't declared
 * unique.
 */
@Entity(tableName = "channels")
data class ChannelEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "number") val channelNumber: Int,
    val name: String,
    val nameBn: String?,
    val slug: String,
    val category: String,
    val youtubeChannelId: String?,
    @ColumnInfo(name = "resolved_url") val resolvedUrl: String?,
    val resolvedQualities: String?,
    @ColumnInfo(name = "last_good_url") val lastGoodUrl: String?,
    @ColumnInfo(name = "fallback_intent_uri") val fallbackIntentUri: String?,
    val logoUrl: String?,
    val isActive: Boolean = true,
    val hasCaptions: Boolean = false,
    val validationStatus: String = "verified",
    val isResolverHealthy: Boolean = true,
    val updatedAt: Long = System.currentTimeMillis(),
    val resolvedVia: String? = null,
    val resolvedAtEpochMs: Long? = null,
    val lastGoodAtEpochMs: Long? = null,
    val youtubeLiveVideoId: String? = null,
    val bdStreamUrl: String? = null,
    val bdStreamHeaders: String? = null,
    val bdOnly: Boolean = false,
)
