package com.mirelix.data.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "channels")
data class ChannelEntity(
    @PrimaryKey val id: String,
    val channelNumber: Int,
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
    @ColumnInfo(name = "resolved_via") val resolvedVia: String? = null,
    @ColumnInfo(name = "resolved_at_epoch_ms") val resolvedAtEpochMs: Long? = null,
    @ColumnInfo(name = "last_good_at_epoch_ms") val lastGoodAtEpochMs: Long? = null,
    @ColumnInfo(name = "youtube_live_video_id") val youtubeLiveVideoId: String? = null,
    @ColumnInfo(name = "bd_stream_url") val bdStreamUrl: String? = null,
    @ColumnInfo(name = "bd_stream_headers") val bdStreamHeaders: String? = null,
    @ColumnInfo(name = "bd_only") val bdOnly: Boolean = false,
)
